package com.draretra.navizooapp.data.model

/**
 * One news item; zoo holds the name of the zoo it belongs to.
 */
data class ZooNews(
    val zoo: String?,
    val title: String?,
    val descr: String?
)
