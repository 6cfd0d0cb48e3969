/*
 * Checks the zoo rating screen. A rating is posted as a form body to auth/rateZoo with the zoo id
 * in the path, and the zoo is then marked rated under its id in the default shared preferences.
 * After that, standing by animals on the map no longer opens the rating screen. If the post fails
 * at the socket, the screen still closes but the zoo stays unmarked.
 */
package com.draretra.navizooapp

import android.preference.PreferenceManager
import android.widget.RatingBar
import android.widget.TextView
import com.draretra.navizooapp.activity.ShareZooActivity
import com.draretra.navizooapp.activity.ZooMapsActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShareZooTest {
    @Test
    fun ratingIsPostedZooMarkedRatedAndMapStopsCounting() {
        storeMapZoo(membershipId = 1)
        TestServer.serve("auth/rateZoo" to "{}")
        val share = launch(ShareZooActivity::class.java)
        assertEquals("Test Zoo", share.findViewById<TextView>(R.id.tv_share_zoo_name).text.toString())
        share.findViewById<RatingBar>(R.id.rb_zoo_rating).rating = 4f
        share.findViewById<TextView>(R.id.btn_send_rating).performClick()
        waitFor("rating sent") { share.isFinishing }
        val sent = TestServer.requested("auth/rateZoo").single()
        assertEquals("/auth/rateZoo/7", sent.path)
        // The form body carries the bar's rating of 4 and the authorization value of the stored
        // setup.
        assertEquals("ratingZoo=4&authorization=hash-1", sent.body.readUtf8())
        // The zoo id "7" is the preference key of the rated flag.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("7", false))

        // Standing by three animals no longer opens the rating screen (the far fix after it shows the first was handled).
        val map = launch(ZooMapsActivity::class.java)
        waitFor("map") { map.animals.isNotEmpty() }
        fixAt(48.01)
        fixAt(48.3)
        waitFor("out-of-area dialog") { ShadowDialog.getLatestDialog() != null }
        // The fixes started no screen, so the rating screen was not opened.
        assertNull(nextStarted())
    }

    @Test
    fun aRatingThatCannotBeSentClosesTheScreenButLeavesTheZooUnrated() {
        storeMapZoo(membershipId = 1)
        // The server drops the connection after reading the request, so the post fails.
        TestServer.serve("auth/rateZoo" to MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        val share = launch(ShareZooActivity::class.java)
        share.findViewById<TextView>(R.id.btn_send_rating).performClick()
        waitFor("screen closed") { share.isFinishing }
        // The failed post stores no rated flag, so the zoo can still be rated later.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("7", false))
    }
}
