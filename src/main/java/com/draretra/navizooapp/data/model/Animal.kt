/*
 * Named point with coordinates whose equals and hashCode use only the name, so ids and coordinates
 * never affect equality.
 */
package com.draretra.navizooapp.data.model

class Animal(
    val id: Int,
    val originalID: Int,
    val name: String?,
    val description: String,
    val longitude: Double,
    val latitude: Double
) {
    override fun equals(other: Any?): Boolean {
        return other is Animal && name == other.name
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }

}
