/*
 * Holds a user's profile and separate puzzle and quiz point totals as non-null fields.
 */
package com.draretra.navizooapp.data.model

data class User(
        var id: String,
        var firstName: String,
        var lastName: String,
        var imageUrl : String,
        var email : String,
        var authHash : String,
        var membershipId: Int,
        var registered : Long,

        var puzzlePoints : Int,
        var quizPoints : Int,

        var expiration : Long = 0
)
