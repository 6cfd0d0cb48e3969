package com.draretra.navizooapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.draretra.navizooapp.activity.LoginActivity
import com.draretra.navizooapp.activity.MembershipActivity
import com.draretra.navizooapp.activity.WelcomeOptionsActivity
import com.draretra.navizooapp.activity.novinky.MembershipInfoActivity
import com.draretra.navizooapp.activity.novinky.MembershipNotPurchasedActivity
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.realm.model.MembershipRealmModel
import com.draretra.navizooapp.utils.StorageUtils
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage = StorageUtils(app)

    /**
     * Builds a one-item memberships answer with the given price, so two answers with different
     * prices can tell cached data from fresh data.
     */
    private fun memberships(price: String) =
        """{"status_code":200,"message":"success","data":[{"id":1,"title":"Premium","price":$price,"datetime":1700000000,"expiration":365}]}"""

    private fun buyText(activity: Activity) = activity.findViewById<TextView>(R.id.tv_buy_for).text.toString()

    /** Taps the buy area on the carousel's price slide, then "accept" in the terms dialog. */
    private fun acceptTerms(activity: Activity) {
        activity.findViewById<View>(R.id.cl_buy_premium).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_click_to_accept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Stores a logged user with the given membership id; the tests use 0 for no membership and 3
     * for an active one.
     */
    private fun loggedUser(membershipId: Int) {
        storage.storeUserTypeNew(app.getString(R.string.special_logged_user))
        storage.storeCurrentUser(User("7", "Jana", "Nova", "", "jana@example.com", "hash", membershipId, 1L, 0, 0))
    }

    @Test
    fun carouselFromServerAndCacheThenLoginPurchaseActiveMemberAndBack() {
        // No cache: the server's memberships fill the carousel and the cache.
        TestServer.serve("memberships" to memberships("9.99"))
        storage.storeUserTypeNew(app.getString(R.string.special_without_login_user))
        val guest = launch(MembershipActivity::class.java)
        // The server's price of 9.99 appears in the buy text on the price slide.
        waitFor("server price in the carousel") { guest.findViewById<TextView?>(R.id.tv_buy_for)?.text == "Buy Premium for only 9.99 €" }
        // A user without an account is sent to login.
        acceptTerms(guest)
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        // The flag records that login was opened from this screen.
        assertTrue(storage.cameFromMembershipScreen)

        // Cached: shown at once; the refresh only updates the cache.
        TestServer.serve("memberships" to memberships("4.99"))
        storage.storeCameFromMembershipScreen(false)
        loggedUser(0)
        val member = launch(MembershipActivity::class.java)
        // The cached price of 9.99 is shown at once, although the server now answers 4.99.
        assertEquals("Buy Premium for only 9.99 €", buyText(member))
        // The refresh writes 4.99 into the cache without changing the text already shown.
        waitFor("refreshed cache") { MembershipRealmModel().getAllMemberships(Realm.getDefaultInstance())[0].price == 4.99 }
        // The billing stand-in answers unpaid, and a pending purchase is not granted either.
        acceptTerms(member)
        assertEquals("User cancelled", ShadowToast.getTextOfLatestToast())
        // A purchase update with response code 0 is fed in directly. The membership id stays 0 and
        // no payment acceptance is sent to the server.
        member.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
            mutableListOf(Purchase("""{"productId":"navi_new_premium","purchaseState":2}""", "sig")))
        assertEquals(0, storage.loadCurrentUser().membershipId)
        assertTrue(TestServer.requested("api/photos/paymentAccepted").isEmpty())
        // Leaving without buying opens the not-purchased screen.
        member.onBackPressed()
        // A logged user without membership who backs out is sent to the not-purchased screen
        // instead of just leaving.
        assertEquals(MembershipNotPurchasedActivity::class.java.name, nextStarted()!!.component!!.className)

        // An active member is told so, and back just closes the screen.
        loggedUser(3)
        val active = launch(MembershipActivity::class.java)
        acceptTerms(active)
        // Membership id 3 counts as active, so the buy path ends in a toast.
        assertEquals(app.getString(R.string.membership_already_active), ShadowToast.getTextOfLatestToast())
        active.onBackPressed()
        assertTrue(active.isFinishing)
        assertNull(nextStarted())
    }

    @Test
    fun infoHandsTheTimeoutFlagsBackAndBothScreensLeadOn() {
        // Only the quiz flag is passed in.
        val info = launch(MembershipInfoActivity::class.java,
            Intent(app, MembershipInfoActivity::class.java).putExtra("quizFreeTimeoutOver", true))
        info.findViewById<Button>(R.id.btn_new_green).performClick()
        assertEquals(MembershipActivity::class.java.name, nextStarted()!!.component!!.className)
        info.findViewById<View>(R.id.imv_back).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
        assertTrue(shadowOf(info).resultIntent.getBooleanExtra("quizFreeTimeoutOver", false))
        // The default of true means this passes only if the result carries the puzzle flag
        // explicitly as false.
        assertFalse(shadowOf(info).resultIntent.getBooleanExtra("puzzleFreeTimeoutOver", true))
        assertTrue(info.isFinishing)

        val notPurchased = launch(MembershipNotPurchasedActivity::class.java)
        notPurchased.findViewById<Button>(R.id.btn_new_green).performClick()
        assertEquals(WelcomeOptionsActivity::class.java.name, nextStarted()!!.component!!.className)
        notPurchased.findViewById<View>(R.id.imv_back).performClick()
        // Both the green button and back on the not-purchased screen lead to the options screen,
        // and back also finishes it.
        assertEquals(WelcomeOptionsActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(notPurchased.isFinishing)
    }

    @Test
    fun anAnswerThatIsNotJsonIsAskedForAgainThreeTimesOnly() {
        TestServer.serve("memberships" to "not json")
        storage.storeUserTypeNew(app.getString(R.string.special_without_login_user))
        launch(MembershipActivity::class.java)
        // An answer that is not JSON is requested four times in all: the first request and three
        // more. Running on a little longer confirms that no fifth request follows.
        waitFor("four requests") { TestServer.requested("memberships").size >= 4 }
        runFor(300)
        assertEquals(4, TestServer.requested("memberships").size)
    }
}
