package com.draretra.navizooapp.data.model

data class Place (
    val id: Int,
    val originalID: Int,
    val name: String?,
    val description: String,
    val longitude: Double,
    val latitude: Double
){
    /**
     * Equality compares only name, ignoring id and coordinates; two places with null names are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Place && name == other.name
    }

    override fun hashCode(): Int {
        // Only the name, as in equals. A null name contributes 0 to the hash.
        return name?.hashCode() ?: 0
    }

}
