package com.draretra.navizooapp.activity

import android.app.LoaderManager
import android.content.Loader
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.LoaderConstants
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.data.model.Zoo
import com.draretra.navizooapp.loaders.RateZooDataLoader
import com.draretra.navizooapp.utils.StorageUtils

import java.util.Locale

/**
 * Lets the visitor rate the selected zoo. Once the rating is sent the zoo is stored as rated
 * under its id, the flag ZooMapsActivity reads to stop opening this screen.
 */
class ShareZooActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<String?> {

    private lateinit var zoo: Zoo
    private lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_share_zoo)

        val storageUtils = StorageUtils(applicationContext)
        zoo = storageUtils.loadSelectedZoo()
        user = storageUtils.loadCurrentUser()
        checkChineseLanguage()

        findViewById<TextView>(R.id.tv_share_zoo_name).text = zoo.name
        findViewById<Button>(R.id.btn_send_rating).setOnClickListener {
            // Starts the request only if no loader with this id exists, so repeated taps do not
            // send the rating twice.
            if (loaderManager.getLoader<String?>(LoaderConstants.RATE_ZOO_LOADER) == null) {
                loaderManager.initLoader(LoaderConstants.RATE_ZOO_LOADER, null, this)
            }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<String?> {
        val rating = findViewById<RatingBar>(R.id.rb_zoo_rating).rating.toInt()
        return RateZooDataLoader(applicationContext, user.authHash, zoo.id, rating.toString())
    }

    override fun onLoadFinished(loader: Loader<String?>?, result: String?) {
        // Without an answer the rating was not sent, so the zoo stays unrated.
        if (result != null) PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
            .putBoolean(zoo.id, true).apply()
        finish()
    }

    override fun onLoaderReset(loader: Loader<String?>?) {
    }

    private fun checkChineseLanguage() {
        if (Locale.getDefault().language == "zh") {
            val typeface: Typeface? =
                ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
            findViewById<TextView>(R.id.tv_share_zoo_title).typeface = typeface
            findViewById<TextView>(R.id.tv_share_zoo_name).typeface = typeface
            findViewById<Button>(R.id.btn_send_rating).typeface = typeface
        }
    }
}
