/*
 * Four permission request outcomes, each reported through its own no-argument callback.
 */
package com.draretra.navizooapp.interfacy

interface PermissionAskListener {
    fun onNeedPermission()
    fun onPermissionPreviouslyDenied()
    fun onPermissionGranted()
    fun onPermissionDisabled()
}
