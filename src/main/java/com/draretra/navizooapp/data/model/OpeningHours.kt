package com.draretra.navizooapp.data.model

/**
 * One day of a zoo's opening hours: the day's label and its time range, both shown as given.
 */
data class OpeningHours(
    val day: String,
    val range: String
)
