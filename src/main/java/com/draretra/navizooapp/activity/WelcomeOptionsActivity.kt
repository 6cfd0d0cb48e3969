/*
 * Builds the hub screen full-screen with three buttons: zoos calls openChooseZooActivity, while
 * quiz and puzzle open info dialogs through DialogUtils with this activity as their context. When
 * StorageUtils reports that the intro video should still be shown, GetIntroVideoAsyncTask fetches
 * its URL and calls back onGetIntroVideoUrlDownloaded. That callback hands the URL to DialogUtils
 * and passes this activity as the dialog's cancel listener. The helpers must be built and the
 * layout set before the buttons, the font swap and the intro check use them.
 */
package com.draretra.navizooapp.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.draretra.navizooapp.R
import com.draretra.navizooapp.asynctasks.GetIntroVideoAsyncTask
import com.draretra.navizooapp.interfacy.GetIntroVideoListener
import com.draretra.navizooapp.interfacy.IntroVideoDialogListener
import com.draretra.navizooapp.utils.DialogUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.StorageUtils

import java.util.Locale

/**
 * The hub: zoos, quiz and puzzle. Shows the intro video once, until its dialog has been opened.
 */
class WelcomeOptionsActivity : AppCompatActivity(), GetIntroVideoListener, IntroVideoDialogListener {

    private lateinit var storageUtils: StorageUtils
    private lateinit var openActivityUtils: OpenActivityUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content; Android throws if
        // the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_welcome_options)

        // Built from the application context so the helpers do not hold on to this activity.
        storageUtils = StorageUtils(applicationContext)
        openActivityUtils = OpenActivityUtils(applicationContext)
        // Runs after setContentView, because findViewById finds the buttons only once the layout
        // is set.
        checkChineseLanguage()

        findViewById<Button>(R.id.btn_option_zoos).setOnClickListener {
            openActivityUtils.openChooseZooActivity()
        }
        findViewById<Button>(R.id.btn_option_quiz).setOnClickListener {
            DialogUtils.createQuizInfoDialog(this)
        }
        findViewById<Button>(R.id.btn_option_puzzle).setOnClickListener {
            DialogUtils.createPuzzleInfoDialog(this)
        }

        // With false stored, no task starts and the dialog never appears.
        if (storageUtils.getShowIntroVideo()) {
            GetIntroVideoAsyncTask(applicationContext, this).execute()
        }
    }

    /**
     * Runs with the URL the task fetched and opens the video dialog on this activity.
     */
    override fun onGetIntroVideoUrlDownloaded(videoUrl: String) {
        DialogUtils.displayIntroVideoDialog(this, videoUrl, this)
    }

    /**
     * Nothing to do on cancel; the empty body only fulfils IntroVideoDialogListener.
     */
    override fun onIntroVideoDialogCancelled() {
    }

    private fun checkChineseLanguage() {
        // Compares only the language code, so every Chinese locale, whatever its region, gets the
        // CJK font on all three buttons.
        if (Locale.getDefault().language == "zh") {
            val typeface: Typeface? =
                ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
            findViewById<Button>(R.id.btn_option_zoos).typeface = typeface
            findViewById<Button>(R.id.btn_option_quiz).typeface = typeface
            findViewById<Button>(R.id.btn_option_puzzle).typeface = typeface
        }
    }
}
