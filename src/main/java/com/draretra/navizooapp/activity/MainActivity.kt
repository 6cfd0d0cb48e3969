/*
 * Splash screen that prepares the app and then opens login. onCreate goes full screen, sets a CJK
 * font on the loading text for Chinese locales, converts the stored boolean user type to a string
 * once, starts OnClearFromRecentService and logs key hashes. A worker thread then advances the
 * progress bar one step every 30 ms and posts each step to the main thread. The step that reaches
 * 100 opens the login screen, after about three seconds.
 */
package com.draretra.navizooapp.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.KeyHash
import com.draretra.navizooapp.service.OnClearFromRecentService
import com.draretra.navizooapp.utils.NotificationUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.StorageUtils

import java.util.Locale

class MainActivity : AppCompatActivity() {
    private lateinit var openActivityUtils : OpenActivityUtils
    var progressStatus : Int = 0
    private lateinit var storageUtils : StorageUtils
    private var notificationUtils: NotificationUtils? = null
    val handler = Handler()


    override fun onCreate (savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)
        openActivityUtils = OpenActivityUtils(applicationContext)
        storageUtils = StorageUtils(applicationContext)
        // Runs after setContentView because it looks up the loading TextView.
        checkChineseLanguage()
        if(!storageUtils.conversionUserTypeDone){
            convertNewUserType()
        }
        // Start the service that reacts to the app being cleared from recents
        startService(Intent(baseContext, OnClearFromRecentService::class.java))

        val keyHash = KeyHash(applicationContext)
        keyHash.logKeyHashes()
        // Advance the loading bar, then open the login screen once it is full
        Thread(Runnable {

            while (progressStatus < 100) {
                // Copied into a val so each posted block shows its own step rather than a later
                // value of the shared counter.
                val status = ++progressStatus

                // The handler was created on the main thread, so these view updates run there.
                handler.post {
                    findViewById<ProgressBar>(R.id.progressBar).progress = status

                    // Only the block carrying step 100 opens login, so login opens once.
                    if (status == 100) {

                        openActivityUtils.openLoginActivity()


                    }
                }
                try {

                    Thread.sleep(30)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }


            }
        }).start()


    }

    private fun convertNewUserType(){
        // A true flag maps to the without-login type and false maps to the logged type.
        if(storageUtils.userType){
            val userTypeNew = getString(R.string.special_without_login_user)
            storageUtils.storeUserTypeNew(userTypeNew)
        }else{
            val userTypeNew = getString(R.string.special_logged_user)
            storageUtils.storeUserTypeNew(userTypeNew)
        }
        storageUtils.storeConversionUserTypeDone(true)

    }

    private fun checkChineseLanguage(){
        val locale = Locale.getDefault()
        val currentLanguage = locale.language
        if(currentLanguage == "zh"){
            val typeface = ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
            findViewById<TextView>(R.id.tv_loading_app).typeface = typeface
            Log.e("CURRENT LANGUAGE ",locale.language)
        }

    }
}
