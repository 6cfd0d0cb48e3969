/*
 * Checks the leaderboard screen against one canned top-players answer. A game screen's leaderboard
 * button starts the board, and the list is forced through a layout so each row can be read back as
 * placement, name or email, and points. The switch buttons flip between monthly and overall points
 * for the game the board was opened from, and the header row must follow the stored user's rank
 * each time. A second test destroys the board while the player request is still held back, then
 * checks that the Realm it opened is closed.
 */
package com.draretra.navizooapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.activity.PuzzleActivity
import com.draretra.navizooapp.activity.QuizActivity
import com.draretra.navizooapp.activity.novinky.YarrowActivity
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Three players whose monthly and overall points differ per game, so every ranking orders them
     * differently; player 3 has no name fields, so its rows show the email instead.
     */
    private val players = """[
        {"id":1,"first_name":"Ann","last_name":"Alp","user_email":"ann@zoo.cz","puzzle_points":30,"quiz_points":10,"puzzle_points_for_month":5,"quizz_points_for_month":7},
        {"id":2,"first_name":"Mia","last_name":"Me","user_email":"me@zoo.cz","puzzle_points":20,"quiz_points":40,"puzzle_points_for_month":9,"quizz_points_for_month":1},
        {"id":3,"user_email":"cid@zoo.cz","puzzle_points":10,"quiz_points":20,"puzzle_points_for_month":1,"quizz_points_for_month":3}]"""

    /**
     * Reads one row as placement, name-or-email and points joined by single spaces, the exact form
     * the assertions compare.
     */
    private fun line(view: View) = listOf(R.id.tv_placement_star, R.id.tv_user_name_or_email, R.id.tv_user_points_amount)
        .joinToString(" ") { view.findViewById<TextView>(it).text }

    /** The ranking rows as shown, then the user's own header line. */
    private fun shown(board: YarrowActivity): List<String> {
        val rv = board.findViewById<RecyclerView>(R.id.rv_yarrow_players)
        // Measuring and laying out the list at a fixed screen size makes it create and bind view
        // holders; without this, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.adapter!!.itemCount).map { line(rv.findViewHolderForAdapterPosition(it)!!.itemView) } +
            line(board.findViewById(R.id.yarrow_red))
    }

    /** Opens the leaderboard by its button on the game screen. */
    private fun openFrom(game: Class<out Activity>): YarrowActivity {
        launch(game).findViewById<View>(R.id.imv_yarrow).performClick()
        val board = launch(YarrowActivity::class.java, nextStarted())
        // Waits until the adapter holds all three players from the answer, since the rows arrive
        // from the server request and not at launch.
        waitFor("players") { board.findViewById<RecyclerView>(R.id.rv_yarrow_players).adapter?.itemCount == 3 }
        return board
    }

    @Test
    fun monthlyAndOverallRankingsForPuzzleAndQuizWithOwnRankInHeader() {
        StorageUtils(app).storeUserTypeNew(app.getString(R.string.special_logged_user))
        // The stored user's id "7" is not one of the server ids, yet its name, email and overall
        // points match player 2, whose row the header is expected to show.
        StorageUtils(app).storeCurrentUser(User("7", "Mia", "Me", "", "me@zoo.cz", "tok", 1, 0, 20, 40))
        TestServer.serve("auth/getTopPlayers" to players)

        val puzzle = openFrom(PuzzleActivity::class.java)
        // Puzzle points per month are 5, 9 and 1, so player 2 leads, player 1 follows and player 3
        // is last; the header repeats rank 1.
        assertEquals(listOf("1. Mia Me 9", "2. Ann Alp 5", "3. cid@zoo.cz 1", "1. Mia Me 9"), shown(puzzle))
        puzzle.findViewById<View>(R.id.btn_overall).performClick()
        assertEquals(listOf("1. Ann Alp 30", "2. Mia Me 20", "3. cid@zoo.cz 10", "2. Mia Me 20"), shown(puzzle))

        val quiz = openFrom(QuizActivity::class.java)
        // Quiz monthly points 7, 1 and 3 give the order player 1, player 3, player 2, dropping the
        // header to rank 3; overall quiz points 10, 40 and 20 lift player 2 back to first.
        assertEquals(listOf("1. Ann Alp 7", "2. cid@zoo.cz 3", "3. Mia Me 1", "3. Mia Me 1"), shown(quiz))
        quiz.findViewById<View>(R.id.btn_overall).performClick()
        assertEquals(listOf("1. Mia Me 40", "2. cid@zoo.cz 20", "3. Ann Alp 10", "1. Mia Me 40"), shown(quiz))
        quiz.findViewById<View>(R.id.btn_per_month).performClick()
        // Switching back to per month recomputes the header rank instead of keeping the overall
        // one.
        assertEquals("3. Mia Me 1", shown(quiz).last())
    }

    @Test
    fun leavingTheBoardBeforeThePlayersArriveClosesItsDatabase() {
        StorageUtils(app).storeCurrentUser(User("7", "Mia", "Me", "", "me@zoo.cz", "tok", 1, 0, 20, 40))
        TestServer.serve("auth/getTopPlayers" to players)
        // Background work is held here, so the player request is still pending when the screen is
        // torn down below.
        val tasks = holdTasks()
        val controller = Robolectric.buildActivity(YarrowActivity::class.java, Intent(app, YarrowActivity::class.java)
            .putExtra(app.getString(R.string.key_selected_yarrow_part), app.getString(R.string.option_puzzle))).setup()
        val realm = realmOf(controller.get())
        controller.pause().stop().destroy()
        assertTrue(realm.isClosed)
        tasks.runTasks()
        // Releasing the held work after destruction issues exactly one player request.
        assertEquals(1, TestServer.requested("auth/getTopPlayers").size)
    }
}
