package com.draretra.navizooapp.data.model

/**
 * One zoo of the backend's zoo list, parsed by Gson and stored in preferences as JSON. id is a
 * numeric string, countUsers a numeric string that may be absent, and hours holds seven entries
 * from Monday to Sunday.
 */
data class Zoo(
    val id: String,
    val name: String,
    val city: String,
    val street: String,
    val country: String,
    val url: String,
    val rating: Int,
    val vip: Boolean,
    val countUsers: String?,
    val markers: ArrayList<Markers>,
    val hours: ArrayList<OpeningHours>
)
