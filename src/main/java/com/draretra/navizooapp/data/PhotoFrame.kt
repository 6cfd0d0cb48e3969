package com.draretra.navizooapp.data

/**
 * A photo frame image; only id is required, the other fields may be absent in stored rows.
 */
data class PhotoFrame(
    val id: Int,
    val url: String?,
    val title: String?,
    val dateTime: String?
)
