/*
 * Registers a notification channel of default importance on Android O and later, using the id and
 * name held in the companion.
 */
package com.draretra.navizooapp.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi

class NotificationUtils {

    /**
     * Registers the app's notification channel; registering it again changes nothing.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    companion object {
        /**
         * Notifications must be posted with this id; a different id registers a separate channel
         * and leaves the old one in place.
         */
        const val CHANNEL_ID = "navizoo_channel"
        const val CHANNEL_NAME = "NaviZoo"
    }
}
