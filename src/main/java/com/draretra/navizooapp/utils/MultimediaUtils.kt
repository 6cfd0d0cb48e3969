package com.draretra.navizooapp.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class MultimediaUtils {
    companion object {
        /**
         * The first attempt carries FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can start
         * it. If it throws ActivityNotFoundException, the second intent is tried without that
         * flag.
         */
        fun watchYoutubeVideo(context: Context, urlString: String?) {
            val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(urlString)
            )
            try {
                context.startActivity(appIntent)
            } catch (ex: ActivityNotFoundException) {
                context.startActivity(webIntent)
            }
        }
    }
}
