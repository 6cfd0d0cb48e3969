/*
 * Drives the quiz screen in the German configuration against TestServer. It covers right answers
 * advancing and uploading the seconds left, wrong answers restarting, the stop for a user without
 * login, and cache refreshes in Realm. It also covers leaving the screen before the download
 * arrives, and a second first download started by a reconnect. answer lays out the answer list and
 * taps a row after checking it belongs to the shown question. holdTasks pauses the app's
 * background tasks so a test decides when downloads finish relative to lifecycle and connectivity
 * events.
 */
package com.draretra.navizooapp

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draretra.navizooapp.activity.QuizActivity
import com.draretra.navizooapp.activity.novinky.MembershipInfoActivity
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.realm.model.QuizQuestionRealmModel
import com.draretra.navizooapp.utils.StorageUtils
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "de")
class QuizTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage = StorageUtils(app)

    /** Question q has answers "No q" and "Yes q" (the right one); question [changed] has a new timestamp and name. */
    private fun questions(count: Int, changed: Int = 0) = (1..count).joinToString(",", """{"data":[""", "]}") { q ->
        val (time, name) = if (q == changed) "200" to "Q$q new" else "100" to "Q$q"
        """{"datetime":"$time","id":$q,"name":"$name","correctAnswer":${10 * q + 2},
           "answers":[{"id":${10 * q + 1},"name":"No $q"},{"id":${10 * q + 2},"name":"Yes $q"}]}"""
    }

    /**
     * The questions the screen stored in the default Realm for "de".
     */
    private fun cached() = QuizQuestionRealmModel().getAllQuizQuestions(Realm.getDefaultInstance(), "de")

    /** Taps the right or the wrong answer, checking that the rows shown belong to the question shown. */
    private fun answer(quiz: QuizActivity, right: Boolean) {
        // The question text is "Q" plus its number, so removing the prefix gives the number the
        // answer rows must carry.
        val q = quiz.findViewById<TextView>(R.id.tv_quiz_question).text.removePrefix("Q")
        val rv = quiz.findViewById<RecyclerView>(R.id.rv_quiz_answers)
        // Lays the list out first, since an unmeasured RecyclerView binds no rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // Row 1 is the right answer and row 0 the wrong one, in the order questions writes them;
        // the text check catches rows left over from an earlier question.
        val row = rv.findViewHolderForAdapterPosition(if (right) 1 else 0)!!.itemView
        assertEquals((if (right) "Yes " else "No ") + q, row.findViewById<TextView>(R.id.tv_answer).text.toString())
        row.performClick()
    }

    /** The device loses its connection and gets it back. */
    private fun reconnect() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network is kept; it is set to null and then back, each with a
        // CONNECTIVITY_ACTION broadcast and an idle, so receivers see a loss and then a return.
        val network = connectivity.activeNetworkInfo
        for (info in listOf(null, network)) {
            shadowOf(connectivity).setActiveNetworkInfo(info)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Takes a resource id, so the expected title is read in the configured locale.
     */
    private fun pressDialogButton(title: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(title), dialog.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        dialog.findViewById<Button>(R.id.btn_next_question).performClick()
    }

    @Test
    fun rightAdvancesAndUploadsWrongRestartsFreeUserStoppedAfterFourAndRefreshReplacesCache() {
        storage.storeUserTypeNew(app.getString(R.string.special_logged_user))
        storage.storeCurrentUser(User("7", "Mia", "Me", "", "me@zoo.cz", "tok", 1, 0, 0, 5))
        // questions(6) gives ids 1 to 6; question 2, for example, has answers 21 "No 2" and 22
        // "Yes 2", with 22 correct; every points upload is answered with 42.
        TestServer.serve("auth/getQuizzes" to questions(6), "auth/quizzPoints/" to """{"status":"success","actual_points":42}""")
        val quiz = launch(QuizActivity::class.java)
        val number = quiz.findViewById<TextView>(R.id.tv_quiz_current_question_number)
        // The counter shows the first question once the download is handled; the header and the
        // six cached rows show it went through the request and into Realm.
        waitFor("first question") { number.text.toString() == "(Question 1/6)" }
        assertEquals("de", TestServer.requested("auth/getQuizzes").single().getHeader("lang"))
        assertEquals(6, cached().size)

        // Right: the seconds left are uploaded as the member's points, then the next question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val secondsLeft = quiz.findViewById<TextView>(R.id.tv_level_points_amount).text.toString()
        // Three seconds into the countdown; the exact value shown must end the upload path.
        assertTrue(secondsLeft.toInt() in 5..8)
        answer(quiz, right = true)
        waitFor("uploaded points") { quiz.findViewById<TextView>(R.id.tv_user_points_amount).text.toString() == "42" }
        val upload = TestServer.requested("auth/quizzPoints/").single()
        assertEquals("/auth/quizzPoints/$secondsLeft", upload.path)
        assertEquals("tok", upload.getHeader("Token"))
        // The stored user's quiz points take the server's actual_points.
        assertEquals(42, storage.loadCurrentUser().quizPoints)
        // A row of the answered question, kept to be tapped once the next question is shown.
        val shownRow = quiz.findViewById<RecyclerView>(R.id.rv_quiz_answers).getChildAt(0)
        pressDialogButton(R.string.good_answer)
        assertEquals("(Question 2/6)", number.text.toString())
        // A tap on a row after the answers changed, before they are laid out again, is ignored.
        shownRow.performClick()
        assertEquals("(Question 2/6)", number.text.toString())
        // One right answer stores progress 1.
        assertEquals(1, storage.getLastGoodQuizQuestion())

        // Wrong: back to the first question.
        answer(quiz, right = false)
        pressDialogButton(R.string.wrong_answer)
        assertEquals("(Question 1/6)", number.text.toString())
        // A wrong answer resets the stored progress to 0.
        assertEquals(0, storage.getLastGoodQuizQuestion())

        // A user without login answers four, then is stopped (nothing uploaded) and sent to the membership info.
        storage.storeUserTypeNew(app.getString(R.string.special_without_login_user))
        // Starting from question 1, four right answers are allowed and the counter reaches 5.
        repeat(4) { answer(quiz, right = true); pressDialogButton(R.string.good_answer) }
        assertEquals("(Question 5/6)", number.text.toString())
        answer(quiz, right = true)
        // The latest dialog is the good-answer dialog pressed before, so no new dialog opened for
        // the fifth answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.VISIBLE, quiz.findViewById<View>(R.id.tv_free_version_timed_out).visibility)
        assertEquals(View.GONE, quiz.findViewById<View>(R.id.rv_quiz_answers).visibility)
        assertEquals(0, storage.getLastGoodQuizQuestion())
        val info = shadowOf(quiz).nextStartedActivityForResult.intent
        assertEquals(MembershipInfoActivity::class.java.name, info.component!!.className)
        assertTrue(info.getBooleanExtra("quizFreeTimeoutOver", false))
        // Only the member's earlier upload; the user without login sent none.
        assertEquals(1, TestServer.requested("auth/quizzPoints/").size)

        // Reopened: a list of another count replaces the cache, then a changed timestamp updates it.
        TestServer.serve("auth/getQuizzes" to questions(7))
        launch(QuizActivity::class.java)
        waitFor("seven cached") { cached().size == 7 }
        // Same count, but question 3 has a new datetime and name, which the cache must also pick
        // up.
        TestServer.serve("auth/getQuizzes" to questions(7, changed = 3))
        launch(QuizActivity::class.java)
        waitFor("changed question cached") { cached().any { it.name == "Q3 new" } }
    }

    @Test
    fun leavingBeforeTheQuestionsArriveClosesTheDatabaseAndTheLateAnswerDoesNoHarm() {
        // Held before launch, so the download has not run when the screen is destroyed.
        val tasks = holdTasks()
        TestServer.serve("auth/getQuizzes" to questions(6))
        val controller = Robolectric.buildActivity(QuizActivity::class.java).setup()
        // Read by reflection from the activity's realm field.
        val realm = realmOf(controller.get())
        controller.pause().stop().destroy()
        assertTrue(realm.isClosed)
        // runTasks rethrows what escapes a task, so the late download and its callback must finish
        // without error after the Realm closed.
        tasks.runTasks()
        assertEquals(1, TestServer.requested("auth/getQuizzes").size)
    }

    @Test
    fun twoFirstLoadsLeaveOneClockRunning() {
        storage.storeUserTypeNew(app.getString(R.string.special_logged_user))
        storage.storeCurrentUser(User("7", "Mia", "Me", "", "me@zoo.cz", "tok", 1, 0, 0, 5))
        val tasks = holdTasks()
        TestServer.serve("auth/getQuizzes" to questions(6))
        val quiz = launch(QuizActivity::class.java)
        // The connection comes back before the first download has arrived, so a second one starts.
        reconnect()
        // Both held downloads run, so two requests arrive.
        tasks.runTasks()
        assertEquals(2, TestServer.requested("auth/getQuizzes").size)

        // A right answer stops the clock: a long look at its dialog brings no time-out.
        answer(quiz, right = true)
        // Twelve seconds outlast the countdown seen in the first test, where three seconds left at
        // most 8; the title check then shows the good-answer dialog is still the latest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        pressDialogButton(R.string.good_answer)
    }
}
