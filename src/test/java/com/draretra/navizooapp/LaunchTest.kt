package com.draretra.navizooapp

import android.os.Looper
import android.preference.PreferenceManager
import android.widget.ProgressBar
import com.draretra.navizooapp.activity.LoginActivity
import com.draretra.navizooapp.activity.MainActivity
import com.draretra.navizooapp.service.OnClearFromRecentService
import com.draretra.navizooapp.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun splashFillsThenOpensLoginAndConvertsOldUserTypeOnce() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.key_user_type), true).commit()
        val main = launch(MainActivity::class.java)

        assertEquals(OnClearFromRecentService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(app.getString(R.string.special_without_login_user), StorageUtils(app).userTypeNew)
        // The main thread is busy while the bar fills: once it runs the queued steps, the login screen opens once.
        while (main.progressStatus < 100) Thread.sleep(10)
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(LoginActivity::class.java.name), generateSequence { nextStarted() }.map { it.component!!.className }.toList())
        assertEquals(100, main.findViewById<ProgressBar>(R.id.progressBar).progress)

        // Converted once: a later launch leaves the new type alone although the old flag still says true.
        StorageUtils(app).storeUserTypeNew(app.getString(R.string.special_logged_user))
        launch(MainActivity::class.java)
        assertEquals(app.getString(R.string.special_logged_user), StorageUtils(app).userTypeNew)
    }
}
