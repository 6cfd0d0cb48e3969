/*
 * Holds one player's total and monthly puzzle and quiz points; every field is nullable.
 */
package com.draretra.navizooapp.data

data class YarrowTopPlayer(
    val datetime: String?,
    val id: Int?,
    val first_name: String?,
    val last_name: String?,
    val user_email: String?,
    val puzzle_points: Int?,
    val quiz_points: Int?,
    val puzzle_points_for_month: Int?,
    val quizz_points_for_month: Int?
)
