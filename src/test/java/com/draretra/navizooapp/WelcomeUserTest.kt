/*
 * Robolectric tests of the welcome screen for a logged-in user. welcome() stores a user and 5000
 * used minutes, serves a scripted authUser answer, launches the screen and waits until the
 * answer's token is stored. The first test checks the request, with the email in the path and the
 * names as form body. It also checks how the stored membership, free-hour timer and minutes
 * change. The second test checks how often a failed answer is asked for again.
 */
package com.draretra.navizooapp

import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import com.draretra.navizooapp.activity.WelcomeUserActivity
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WelcomeUserTest {
    private val storage = StorageUtils(RuntimeEnvironment.getApplication())

    /** Opens the welcome screen for a user with [membershipId] whom the server answers with [answerMembershipId]. */
    private fun welcome(membershipId: Int, answerMembershipId: Int, expiration: Long): WelcomeUserActivity {
        // The stored token is empty, so the wait below cannot pass before the server's answer is
        // stored.
        storage.storeCurrentUser(User("g-7", "Ann", "Lee", "default_user_image_circle", "ann@example.com", "",
            membershipId, 0, -1, -1))
        storage.storeCurrentMinutes(5000)
        // The token embeds the answered membership, e.g. tok-3, so each call waits for its own
        // answer rather than an earlier one.
        TestServer.serve("auth/authUser/" to """{"token":"tok-$answerMembershipId","membershipId":$answerMembershipId,
            "expiration":$expiration,"registered":1500000000,"puzzlePoints":12,"quizzPoints":34}""")
        val welcome = launch(WelcomeUserActivity::class.java)
        waitFor("server answer stored") { storage.loadCurrentUser().authHash == "tok-$answerMembershipId" }
        return welcome
    }

    @Test
    fun showsNamesStoresServerDataAndBillingFindsNoPurchase() {
        // Expiration in seconds, 86400 s (one day) after now, so this membership is not yet
        // expired.
        val future = System.currentTimeMillis() / 1000 + 86400
        val welcome = welcome(3, 3, future)
        assertEquals("Ann", welcome.findViewById<TextView>(R.id.tv_first_name).text)
        assertEquals("Lee", welcome.findViewById<TextView>(R.id.tv_last_name).text)
        val request = TestServer.requested("auth/authUser/").single()
        assertEquals("/auth/authUser/ann@example.com", request.path)
        assertEquals("firstname=Ann&lastname=Lee", request.body.readUtf8())
        // The server's membership is kept only with a store purchase; the billing stand-in has none.
        assertEquals(User("g-7", "Ann", "Lee", "default_user_image_circle", "ann@example.com", "tok-3", 0,
            1500000000, 12, 34, future), storage.loadCurrentUser())
        // With a membership the store does not confirm, the free-hour timer stays off and the 5000
        // minutes are kept.
        assertFalse(storage.sixtyMinutesTimerEnabled)
        assertEquals(5000, storage.currentMinutes)

        // An expired membership (server answers 0 for a member) drops to 0 and restarts the free hour.
        welcome(1, 0, 1500000000)
        assertEquals(0, storage.loadCurrentUser().membershipId)
        assertTrue(storage.sixtyMinutesTimerEnabled)
        assertEquals(0, storage.currentMinutes)
    }

    @Test
    fun aFailedAnswerIsAskedForAgainThreeTimesOnlyAndALostConnectionIsOneToo() {
        storage.storeCurrentUser(User("g-7", "Ann", "Lee", "default_user_image_circle", "ann@example.com", "", 0, 0, -1, -1))
        // A server error, then an answer that is not JSON.
        for (answer in listOf<Any>(MockResponse().setResponseCode(500).setBody("error"), "not json")) {
            TestServer.serve("auth/authUser/" to answer)
            launch(WelcomeUserActivity::class.java)
            // One request plus three repeats makes four; the 300 ms run afterwards must add no
            // fifth.
            waitFor("four requests") { TestServer.requested("auth/authUser/").size >= 4 }
            runFor(300)
            assertEquals(4, TestServer.requested("auth/authUser/").size)
        }
        val tasks = holdTasks()
        // The server drops the connection after reading the request; the user stored with
        // membership 0 must keep it.
        TestServer.serve("auth/authUser/" to MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        launch(WelcomeUserActivity::class.java)
        tasks.runTasks()
        assertEquals(0, storage.loadCurrentUser().membershipId)
    }
}
