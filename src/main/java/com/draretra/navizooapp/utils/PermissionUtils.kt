/*
 * Decides how the caller should proceed with a runtime permission by calling exactly one
 * PermissionAskListener method. Below Android 6.0, every permission counts as granted. Otherwise,
 * an ungranted permission with a rationale to show leads to onPermissionPreviouslyDenied. Without
 * a rationale, the first-time flag kept in StorageUtils picks onNeedPermission and clears the
 * flag, or picks onPermissionDisabled on later calls.
 */
package com.draretra.navizooapp.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.draretra.navizooapp.interfacy.PermissionAskListener

class PermissionUtils(storageUtils: StorageUtils,
                      activity: Activity) {
    var mStorageUtils: StorageUtils = storageUtils
    var mActivity: Activity = activity

    fun shouldAskPermission(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    private fun shouldAskPermission(context: Context, permission: String): Boolean {
        if (shouldAskPermission()) {
            val permissionResult = ActivityCompat.checkSelfPermission(context, permission)
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }
        return false
    }

    fun checkPermission(context: Context, permission: String, listener: PermissionAskListener) {
        if (shouldAskPermission(context, permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                listener.onPermissionPreviouslyDenied()
            } else {
                // The flag is cleared before the callback, so only the first call for a given
                // permission gets onNeedPermission.
                if (mStorageUtils.isFirstTimeAskingPermission(permission)) {
                    mStorageUtils.setFirstTimeAskingPermission(permission, false)
                    listener.onNeedPermission()
                } else {
                    listener.onPermissionDisabled()
                }
            }
        } else {
            listener.onPermissionGranted()
        }
    }
}
