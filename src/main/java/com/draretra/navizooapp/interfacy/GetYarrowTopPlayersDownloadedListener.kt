/*
 * Callback delivering the downloaded Yarrow top players list with a non-null onlyUpdate flag.
 */
package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.data.YarrowTopPlayer

interface GetYarrowTopPlayersDownloadedListener {
    fun onGetYarrowTopPlayersDownloaded(yarrowTopPlayersList: ArrayList<YarrowTopPlayer>, onlyUpdate: Boolean)
}
