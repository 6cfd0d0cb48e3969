/*
 * Drives the puzzle screen under Robolectric against the TestServer backend. It covers tile swaps
 * and the move count, the stored level, the points upload for a logged user, the stop for a user
 * without login after level two, and the wrap back to level one after the last puzzle. The user
 * type and the user are put into StorageUtils before each launch, and progress is read back from
 * the same storage. The board is moved through tap and solve, and idleFor advances the main
 * looper's clock so the countdown runs.
 */
package com.draretra.navizooapp

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.activity.PuzzleActivity
import com.draretra.navizooapp.activity.novinky.MembershipInfoActivity
import com.draretra.navizooapp.adapter.PuzzleAdapter
import com.draretra.navizooapp.data.PuzzleImage
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PuzzleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Works on the same storage the screens use, so values stored here before a launch are what
     * the activity reads, and what it stores can be asserted afterwards.
     */
    private val storage = StorageUtils(app)

    // Three puzzles of four tiles each (ids 0..3 belong at positions 0..3).
    private val puzzles = (1..3).joinToString(",", """{"data":[""", "]}") { p ->
        """{"datetime":"100","id":$p,"name":"P$p","layout":1,"images":[{"id":0},{"id":1},{"id":2},{"id":3}]}"""
    }

    private fun tap(rv: RecyclerView, position: Int) {
        // Under Robolectric a RecyclerView has no view holders until it is measured and laid out,
        // so each tap first lays it out at a fixed 1080 by 1920 size; the !! fails the test if the
        // row at that position was not bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Puts every tile in place by two-tap swaps, starting with a swap of the first two tiles. */
    private fun solve(rv: RecyclerView, tiles: List<PuzzleImage>) {
        // This opening swap makes sure at least one move is made even if the board was dealt
        // already solved; the loop below then puts back whatever it moved.
        tap(rv, 0); tap(rv, 1)
        // Works as a selection sort by swaps: for each position i, the tile with id i is looked up
        // in the live adapter list and swapped into place, e.g. [2,0,1,3]: i=0 finds 0 at 1,
        // giving [0,2,1,3]; i=1 finds 1 at 2, giving [0,1,2,3].
        for (i in tiles.indices) {
            val j = tiles.indexOfFirst { it.id == i }
            if (j != i) { tap(rv, i); tap(rv, j) }
        }
    }

    /**
     * The title is checked before the press, so a different dialog, such as a time-out, fails the
     * test instead of being dismissed.
     */
    private fun pressDialogButton(title: String) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(title, dialog.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        dialog.findViewById<Button>(R.id.btn_next_question).performClick()
    }

    @Test
    fun tapsSwapTilesSolvedBoardStoresLevelUploadsForMemberAndStopsFreeUserAtLevelTwo() {
        storage.storeUserTypeNew(app.getString(R.string.special_logged_user))
        storage.storeCurrentUser(User("7", "Mia", "Me", "", "me@zoo.cz", "tok", 1, 0, 3, 0))
        // Routes are path prefixes, so the upload, whose path ends with the seconds left, is
        // answered by the second entry.
        TestServer.serve("themes/sitetheme/assets/app_data/puzzles.json" to puzzles,
            "auth/puzzlePoints/" to """{"status":"success","actual_points":50}""")
        val puzzle = launch(PuzzleActivity::class.java)
        val rv = puzzle.findViewById<RecyclerView>(R.id.rv_puzzles)
        // The puzzle list arrives through a background request; waitFor idles the looper until the
        // first puzzle's four tiles are bound.
        waitFor("board") { rv.adapter?.itemCount == 4 }
        // The adapter's own list: the assertions after each tap read it again and see the swaps,
        // so it changes in place.
        val tiles = (rv.adapter as PuzzleAdapter).dataList
        val start = tiles.map { it.id }
        val moves = puzzle.findViewById<TextView>(R.id.tv_moves_amount)

        // The same tile tapped twice is no move; two different tiles swap places.
        tap(rv, 2); tap(rv, 2)
        assertEquals(start, tiles.map { it.id })
        assertEquals("0", moves.text.toString())
        tap(rv, 0); tap(rv, 1)
        // The expected order is the start with its first two ids exchanged, e.g. [3,1,0,2] becomes
        // [1,3,0,2].
        assertEquals(listOf(start[1], start[0]) + start.drop(2), tiles.map { it.id })
        assertEquals("1", moves.text.toString())

        // Solved: next level stored; the seconds left at the solve are uploaded as points for the member.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        solve(rv, tiles)
        assertEquals(listOf(0, 1, 2, 3), tiles.map { it.id })
        assertTrue(tiles.all { it.changeAlpha })
        // The stored value is the index of the next puzzle, so solving the first stores 1.
        assertEquals(1, storage.lastGoodPuzzle)
        val secondsLeft = puzzle.findViewById<TextView>(R.id.tv_level_points_amount).text.toString()
        // The exact value shown is reused below as the expected end of the upload path.
        assertTrue(secondsLeft.toInt() in 80..86)
        // The clock stops at the solve: a long look at the dialog brings no time-out and costs no points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        pressDialogButton(app.getString(R.string.puzzle_good_answer))
        val points = puzzle.findViewById<TextView>(R.id.tv_user_points_amount)
        waitFor("uploaded points") { points.text.toString() == "50" }
        val upload = TestServer.requested("auth/puzzlePoints/").single()
        // The path still holds the value read at the solve, after the 90 idle seconds.
        assertEquals("/auth/puzzlePoints/$secondsLeft", upload.path)
        assertEquals("tok", upload.getHeader("Token"))
        assertEquals(50, storage.loadCurrentUser().puzzlePoints)

        // A user without login (an earlier member's account still stored) is stopped after level two.
        storage.storeUserTypeNew(app.getString(R.string.special_without_login_user))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals("2", puzzle.findViewById<TextView>(R.id.tv_level_number).text.toString())
        assertEquals(4, tiles.size)
        solve(rv, tiles)
        // The index 2 is stored at the solve; the reset to 0 comes only when the dialog is
        // pressed.
        assertEquals(2, storage.lastGoodPuzzle)
        pressDialogButton(app.getString(R.string.puzzle_good_answer))
        assertEquals(0, storage.lastGoodPuzzle)
        assertEquals(View.GONE, rv.visibility)
        assertEquals(View.VISIBLE, puzzle.findViewById<View>(R.id.tv_free_version_timed_out).visibility)
        val membership = shadowOf(puzzle).nextStartedActivityForResult.intent
        assertEquals(MembershipInfoActivity::class.java.name, membership.component!!.className)
        assertTrue(membership.getBooleanExtra("puzzleFreeTimeoutOver", false))
        // Still one upload in all: the free user's solve sends none, although a member's account
        // is stored.
        assertEquals(1, TestServer.requested("auth/puzzlePoints/").size)
    }

    @Test
    fun afterTheLastLevelPlayStartsOverFromTheFirstAlsoWhenTheScreenIsOpenedAgain() {
        storage.storeUserTypeNew(app.getString(R.string.special_logged_user))
        storage.storeCurrentUser(User("7", "Mia", "Me", "", "me@zoo.cz", "tok", 1, 0, 3, 0))
        // Index 2 is the last of the three served puzzles, so the screen opens on level 3.
        storage.storeLastGoodPuzzle(2)
        TestServer.serve("themes/sitetheme/assets/app_data/puzzles.json" to puzzles)
        val puzzle = launch(PuzzleActivity::class.java)
        val rv = puzzle.findViewById<RecyclerView>(R.id.rv_puzzles)
        waitFor("board") { rv.adapter?.itemCount == 4 }
        assertEquals("3", puzzle.findViewById<TextView>(R.id.tv_level_number).text.toString())
        solve(rv, (rv.adapter as PuzzleAdapter).dataList)
        // After the last level the stored index wraps to 0 instead of becoming 3.
        assertEquals(0, storage.lastGoodPuzzle)

        puzzle.onBackPressed()
        assertEquals(0, storage.lastGoodPuzzle)
        // The routes from serve are still in place, so the new screen downloads the list again and
        // opens on level 1.
        val again = launch(PuzzleActivity::class.java)
        assertEquals(4, again.findViewById<RecyclerView>(R.id.rv_puzzles).adapter!!.itemCount)
        assertEquals("1", again.findViewById<TextView>(R.id.tv_level_number).text.toString())
    }

    @Test
    fun boardWithAMissingTileIdOrNoTilesIsNeverSolved() {
        // Only the instance is built, without onCreate, since only its private method is called.
        val activity = Robolectric.buildActivity(PuzzleActivity::class.java).get()
        val solved = PuzzleActivity::class.java.getDeclaredMethod("checkIfPuzzleIsSolved", ArrayList::class.java)
            .apply { isAccessible = true }
        // Builds one tile per argument, each with the given id and a null second argument.
        fun check(vararg ids: Int?) = solved.invoke(activity, ArrayList(ids.map { PuzzleImage(it, null) })) as Boolean
        assertFalse(check(0, null, 2))
        assertFalse(check())
    }
}
