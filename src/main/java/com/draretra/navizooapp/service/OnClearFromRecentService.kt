/*
 * Deletes downloaded zoos and photo frames through StorageUtils when the app's task is removed
 * from recents, then stops itself. onStartCommand builds the StorageUtils and returns
 * START_NOT_STICKY, so the system does not recreate the service after killing it. If the field is
 * still null, onTaskRemoved builds one itself.
 */
package com.draretra.navizooapp.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.draretra.navizooapp.utils.StorageUtils

class OnClearFromRecentService : Service() {

    var storageUtils: StorageUtils? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.e("ClearFromRecentService ", "Service Started")
        storageUtils = StorageUtils(applicationContext)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("ClearFromRecentService ", "Service Destroyed")
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Log.e("ClearFromRecentService ", "End")
        if (storageUtils == null) storageUtils = StorageUtils(applicationContext)

        // App closed by user
        storageUtils?.deleteDownloadedZoos()
        storageUtils?.deleteDownloadedPhotoFrames()

        Log.e("ZOO STATUS ", storageUtils?.downloadZoosStatus.toString())

        stopSelf()
    }
}
