/*
 * Callback for a completed quiz points upload, carrying the actual quiz points value.
 */
package com.draretra.navizooapp.interfacy

interface UploadQuizPointsInterface {
    fun onUploadQuizPointsCompleted(actualQuizPoints: Int)
}
