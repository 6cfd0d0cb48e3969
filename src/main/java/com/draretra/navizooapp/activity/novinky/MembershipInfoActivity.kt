/*
 * Shows a full-screen membership offer. The green button opens the membership flow through
 * OpenActivityUtils, and the back arrow or system back returns to the caller. Two timeout flags
 * arrive as intent extras and go back unchanged in an OK result, so the launching screen gets its
 * quiz and puzzle state back. Under a Chinese default locale, the title, message and button switch
 * to a CJK font.
 */
package com.draretra.navizooapp.activity.novinky

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.draretra.navizooapp.R
import com.draretra.navizooapp.utils.OpenActivityUtils
import java.util.Locale

class MembershipInfoActivity : AppCompatActivity() {

    private lateinit var openActivityUtils: OpenActivityUtils
    private var quizFreeTimeoutOver: Boolean = false
    private var puzzleFreeTimeoutOver: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_membership_info)
        // Must run after setContentView, because the views it restyles exist only once the layout
        // is inflated.
        checkChineseLanguage()
        openActivityUtils = OpenActivityUtils(this.applicationContext)
        // If the caller omits either extra, that flag defaults to false and false is what gets
        // returned.
        quizFreeTimeoutOver = intent.getBooleanExtra("quizFreeTimeoutOver", false)
        puzzleFreeTimeoutOver = intent.getBooleanExtra("puzzleFreeTimeoutOver", false)
        findViewById<Button>(R.id.btn_new_green).text = getString(R.string.yes_i_want)
        findViewById<Button>(R.id.btn_new_green).setOnClickListener {
            openActivityUtils.openMembershipActivity()
        }

        findViewById<ImageView>(R.id.imv_back).setOnClickListener { onBackPressed() }
    }

    /**
     * Handles both the system back and the back arrow, so either path reports the flags to the
     * caller.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("quizFreeTimeoutOver", quizFreeTimeoutOver)
        returnIntent.putExtra("puzzleFreeTimeoutOver", puzzleFreeTimeoutOver)
        // The result is set before finish so that it is delivered with this activity's close.
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
        super.onBackPressed()
    }

    private fun checkChineseLanguage() {
        // Only the language code is compared, so any Chinese region or script variant matches.
        if (Locale.getDefault().language == "zh") {
            val typeface =
                ResourcesCompat.getFont(this.applicationContext, R.font.notosanscjkjp_black)
            this.findViewById<TextView>(R.id.tv_title).typeface = typeface
            this.findViewById<TextView>(R.id.tv_message).typeface = typeface
            this.findViewById<Button>(R.id.btn_new_green).typeface = typeface
            Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)
        }
    }
}
