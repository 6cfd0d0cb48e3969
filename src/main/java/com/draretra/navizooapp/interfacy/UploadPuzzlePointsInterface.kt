/*
 * Callback for a completed puzzle points upload, carrying the actual puzzle points value.
 */
package com.draretra.navizooapp.interfacy

interface UploadPuzzlePointsInterface {
    fun onUploadPuzzlePointsCompleted(actualPuzzlePoints: Int)
}
