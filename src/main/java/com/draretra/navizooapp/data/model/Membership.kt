/*
 * Mutable membership record whose five fields are all nullable.
 */
package com.draretra.navizooapp.data.model

data class Membership(
    var id: Int?,
    var title: String?,
    var price: Double?,
    var dateTime: Long?,
    var expiration: Int?
)
