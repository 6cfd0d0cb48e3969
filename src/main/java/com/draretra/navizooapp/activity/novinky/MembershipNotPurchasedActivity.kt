/*
 * Shows a full-screen notice that membership was not purchased. Both the green button and back
 * lead to the welcome options screen through OpenActivityUtils. Under a Chinese default locale,
 * the title, message and button switch to a CJK font.
 */
package com.draretra.navizooapp.activity.novinky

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

class MembershipNotPurchasedActivity : AppCompatActivity() {

    private lateinit var openActivityUtils: OpenActivityUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This request must precede setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_membership_not_purchased)
        // Runs after the layout is set because it looks up views that exist only once the layout
        // is inflated.
        checkChineseLanguage()
        openActivityUtils = OpenActivityUtils(this.applicationContext)
        findViewById<Button>(R.id.btn_new_green).setOnClickListener {
            openActivityUtils.openWelcomeOptionsActivity()
        }
        findViewById<ImageView>(R.id.imv_back).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // By default super closes this screen, and the next line then opens welcome options, so
        // the user does not land back on the caller.
        super.onBackPressed()
        openActivityUtils.openWelcomeOptionsActivity()
    }

    private fun checkChineseLanguage() {
        // Matches any locale whose language code is Chinese, whatever its region.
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
