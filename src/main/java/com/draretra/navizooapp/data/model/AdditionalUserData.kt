/*
 * Mutable record of a hash token, membership id, expiration and registered values, and point
 * totals.
 */
package com.draretra.navizooapp.data.model

data class AdditionalUserData(
    var authHashToken: String,
    var membershipId: Int,
    var expiration: Long,
    var registered: Long,
    var puzzlePoints: Int,
    var quizzPoints: Int
)
