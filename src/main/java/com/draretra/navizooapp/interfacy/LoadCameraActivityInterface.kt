/*
 * Callback asking the implementer to open a camera activity for a URL.
 */
package com.draretra.navizooapp.interfacy

interface LoadCameraActivityInterface {
    fun loadCameraActivity(url: String)
}
