package com.draretra.navizooapp.data

/**
 * Marker details parsed by Gson; any field may be absent.
 */
data class MarkerInfoResponse(
    val name: String?,
    val description: String?,
    val image_url: String?,
    val video: String?
)
