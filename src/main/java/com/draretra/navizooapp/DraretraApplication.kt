/*
 * Initializes process-wide services once when the app starts: the connectivity checker, Realm with
 * a default configuration, and, on Android 8.0 and later, a notification channel.
 */
package com.draretra.navizooapp

import android.app.Application
import android.os.Build

import com.draretra.navizooapp.utils.NotificationUtils
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker

import io.realm.Realm
import io.realm.RealmConfiguration

class DraretraApplication : Application(){
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    private lateinit var notificationUtils: NotificationUtils

    override fun onCreate() {
        super.onCreate()
        InternetAvailabilityChecker.init(this)
        Realm.init(this)
        notificationUtils = NotificationUtils()
        // Schema version 1; if the stored schema differs, Realm deletes the database instead of
        // migrating, so local data is lost.
        val config = RealmConfiguration.Builder().schemaVersion(1).deleteRealmIfMigrationNeeded().build()
        Realm.setDefaultConfiguration(config)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationUtils.createNotificationChannel(applicationContext)
        }
    }
}
