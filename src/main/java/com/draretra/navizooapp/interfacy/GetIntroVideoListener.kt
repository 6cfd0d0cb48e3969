/*
 * Callback handing over a downloaded intro video URL as a string.
 */
package com.draretra.navizooapp.interfacy

interface GetIntroVideoListener {
    fun onGetIntroVideoUrlDownloaded(videoUrl: String)
}
