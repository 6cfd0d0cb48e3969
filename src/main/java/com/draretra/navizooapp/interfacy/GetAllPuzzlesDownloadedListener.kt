/*
 * Callback receiving the downloaded puzzle list together with a nullable onlyUpdate flag.
 */
package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.data.model.Puzzle

interface GetAllPuzzlesDownloadedListener {
    fun onGetAllPuzzlesDownloadCompleted(puzzlesList: ArrayList<Puzzle>, onlyUpdate: Boolean?)
}
