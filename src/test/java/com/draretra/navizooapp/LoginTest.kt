/*
 * Exercises the login screen's three ways in. The Google and Facebook buttons are tapped, and the
 * screen each one starts for a result is answered directly through the shadow activity; the test
 * then checks the stored user and the screens that were started. With no active network, the
 * Google tap only shows a toast. A Facebook profile without an email opens a dialog that stays
 * open until a valid address is typed. The without-login button stores the guest type and opens
 * the options screen, and any later launch of the login screen goes there by itself.
 */
package com.draretra.navizooapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.draretra.navizooapp.activity.LoginActivity
import com.draretra.navizooapp.activity.WelcomeOptionsActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Class names of the screens the app started since the last call. */
private fun started(): List<String?> = generateSequence { nextStarted() }.map { it.component?.className }.toList()

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val welcomeUser = WelcomeUserActivity::class.java.name

    /** Taps the button and answers the screen it started for a result as that screen would. */
    private fun answer(login: LoginActivity, button: Int, resultCode: Int, data: Intent?): Int {
        login.findViewById<View>(button).performClick()
        // The shadow's recorded request is answered with its own intent and the given code, then
        // the main looper is idled so the work that follows the result, such as storing the user,
        // runs before the caller asserts.
        val asked = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(asked.intent, resultCode, data)
        shadowOf(Looper.getMainLooper()).idle()
        // Returned so a test can pin the request code the button asked with.
        return asked.requestCode
    }

    private fun userStored() = PreferenceManager.getDefaultSharedPreferences(app).contains(app.getString(R.string.key_user))

    @Test
    fun googleAnswerStoresUserAndOpensWelcomeWhileCancelOrOfflineStoreNothing() {
        val login = launch(LoginActivity::class.java)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // A null active network makes the screen treat the device as offline; the real network
        // info is kept and restored after the check.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        login.findViewById<View>(R.id.btn_google).performClick()
        assertEquals(app.getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast())
        // Offline, the tap starts nothing for a result.
        assertEquals(null, shadowOf(login).nextStartedActivityForResult)
        shadowOf(connectivity).setActiveNetworkInfo(network)

        // A cancelled answer leaves the preferences without a user key and starts no welcome
        // screen.
        answer(login, R.id.btn_google, Activity.RESULT_CANCELED, null)
        assertFalse(userStored())
        assertFalse(welcomeUser in started())

        // A successful answer carries the profile as plain extras, and the stored user is built
        // from them with an empty token and the fixed trailing values asserted below.
        answer(login, R.id.btn_google, Activity.RESULT_OK, Intent().putExtra("id", "g-7")
            .putExtra("given_name", "Ann").putExtra("family_name", "Lee").putExtra("email", "ann@example.com"))
        // No photo: the welcome screen's drawable name stands in for the URL.
        assertEquals(User("g-7", "Ann", "Lee", "default_user_image_circle", "ann@example.com", "", -1, 0, -1, -1),
            StorageUtils(app).loadCurrentUser())
        assertTrue(welcomeUser in started())
    }

    @Test
    fun facebookProfileStoredAndMissingEmailAskedUntilValid() {
        val login = launch(LoginActivity::class.java)
        val code = answer(login, R.id.btn_facebook, Activity.RESULT_OK, Intent().putExtra("profile",
            """{"id":"fb1","first_name":"Ann","last_name":"Lee","email":"ann@example.com"}"""))
        // Pins the request code the Facebook button is answered on.
        assertEquals(64206, code)
        // The photo field is a picture URL built from the profile id.
        assertEquals(User("fb1", "Ann", "Lee", "http://graph.facebook.com/fb1/picture?type=large", "ann@example.com",
            "", -1, 0, -1, -1), StorageUtils(app).loadCurrentUser())
        assertTrue(welcomeUser in started())

        // This profile has no email, so instead of storing a user the screen asks for one in a
        // dialog.
        answer(login, R.id.btn_facebook, Activity.RESULT_OK, Intent().putExtra("profile",
            """{"id":"fb2","first_name":"Bo","last_name":"Kim"}"""))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.dialog_enter_mail_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        val field = dialog.findViewById<EditText>(R.id.etComments)!!
        // "bo@example" is rejected with a toast, the dialog stays open, and the earlier Facebook
        // user stays stored.
        field.setText("bo@example")
        dialog.findViewById<View>(R.id.buttonOk)!!.performClick()
        assertEquals(app.getString(R.string.dialog_enter_right_email), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals("fb1", StorageUtils(app).loadCurrentUser().id)
        assertFalse(welcomeUser in started())

        field.setText("bo@example.com")
        dialog.findViewById<View>(R.id.buttonOk)!!.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(User("fb2", "Bo", "Kim", "http://graph.facebook.com/fb2/picture?type=large", "bo@example.com",
            "", -1, 0, -1, -1), StorageUtils(app).loadCurrentUser())
        assertTrue(welcomeUser in started())
    }

    @Test
    fun withoutLoginStoresTypeOpensOptionsAndNextLoginGoesStraightOn() {
        val login = launch(LoginActivity::class.java)
        // A first launch starts nothing by itself.
        assertEquals(emptyList<String>(), started())
        login.findViewById<View>(R.id.btn_without_login).performClick()
        assertEquals(app.getString(R.string.special_without_login_user), StorageUtils(app).userTypeNew)
        assertEquals(listOf(WelcomeOptionsActivity::class.java.name), started())

        // The stored guest type makes a new login screen open the options screen without any tap.
        launch(LoginActivity::class.java)
        assertEquals(listOf(WelcomeOptionsActivity::class.java.name), started())
    }
}
