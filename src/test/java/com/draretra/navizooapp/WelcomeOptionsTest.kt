/*
 * Robolectric test of the welcome options screen. The stubbed server lists two intro videos. On
 * the first launch the test waits for the video dialog and checks three things: its WebView loaded
 * the first url, the request carried the lang header "en", and the stored show-intro flag turned
 * false. A second launch then taps each option through open(). For quiz and puzzle, open() also
 * checks and taps the info dialog's start button before reading which activity was started.
 */
package com.draretra.navizooapp

import android.app.Dialog
import android.webkit.WebView
import android.widget.Button
import com.draretra.navizooapp.activity.ChooseZooActivity
import com.draretra.navizooapp.activity.PuzzleActivity
import com.draretra.navizooapp.activity.QuizActivity
import com.draretra.navizooapp.activity.WelcomeOptionsActivity
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WelcomeOptionsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Taps the option button and, for quiz and puzzle, the info dialog's start button; returns the screen started. */
    private fun open(activity: WelcomeOptionsActivity, button: Int, startText: Int? = null): String {
        activity.findViewById<Button>(button).performClick()
        if (startText != null) {
            val info = ShadowDialog.getLatestDialog()
            // Quiz and puzzle dialogs use the same start button id; only its text, checked next,
            // tells them apart.
            val start = info.findViewById<Button>(R.id.btn_open_quiz)
            assertEquals(app.getString(startText), start.text.toString())
            // Tapping the option alone must start nothing; only the dialog's start button opens
            // the screen.
            assertNull(nextStarted())
            start.performClick()
            assertFalse(info.isShowing)
        }
        return nextStarted()!!.component!!.className
    }

    @Test
    fun optionsOpenZoosQuizAndPuzzleAndIntroVideoShowsOnce() {
        val videoUrl = TestServer.server.url("/intro.mp4").toString()
        // Two videos are listed; since the WebView's last loaded url must equal the first one's,
        // the second is not loaded after it.
        TestServer.serve("auth/getVideos" to """{"videos":[{"url":"$videoUrl"},{"url":"other"}]}""")

        launch(WelcomeOptionsActivity::class.java)
        var video: Dialog? = null
        waitFor("intro video dialog") { video = ShadowDialog.getLatestDialog(); video?.isShowing == true }
        assertEquals(videoUrl, shadowOf(video!!.findViewById<WebView>(R.id.webView_test)).lastLoadedUrl)
        assertEquals("en", TestServer.requested("auth/getVideos")[0].getHeader("lang"))
        assertFalse(StorageUtils(app).getShowIntroVideo())
        video!!.dismiss()

        // Shown once: the next visit neither asks for the video nor shows it.
        val options = launch(WelcomeOptionsActivity::class.java)
        assertEquals(ChooseZooActivity::class.java.name, open(options, R.id.btn_option_zoos))
        assertEquals(QuizActivity::class.java.name, open(options, R.id.btn_option_quiz, R.string.start_quiz))
        assertEquals(PuzzleActivity::class.java.name, open(options, R.id.btn_option_puzzle, R.string.start_puzzle))
        // Still one request and one video dialog in total: the second launch, with the flag now
        // false, neither asks nor shows.
        assertEquals(1, TestServer.requested("auth/getVideos").size)
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<WebView>(R.id.webView_test) != null })
    }
}
