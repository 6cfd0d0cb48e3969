package com.draretra.navizooapp.data

/**
 * What a marker info request needs: the language and the zoo and marker ids.
 */
data class TempMarkerInfo(
    val lang: String,
    val zooId: Int,
    val markerId: Int
)
