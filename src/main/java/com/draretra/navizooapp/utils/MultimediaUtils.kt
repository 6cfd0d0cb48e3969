package com.draretra.navizooapp.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class MultimediaUtils {
    companion object {
        /**
         * Both attempts carry FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can start them.
         * The first asks the YouTube app; if it throws ActivityNotFoundException, any app that
         * views the link is tried, and with none the link is not opened.
         */
        fun watchYoutubeVideo(context: Context, urlString: String?) {
            val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appIntent.setPackage("com.google.android.youtube")

            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(urlString)
            )
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(appIntent)
            } catch (ex: ActivityNotFoundException) {
                try {
                    context.startActivity(webIntent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
