/*
 * Map point flagged as animal or not, passed between Android components through a Parcel.
 * writeToParcel and the nested Creator must handle the fields in the same order, and the static
 * CREATOR field is how Android rebuilds a Markers from a Parcel.
 */
package com.draretra.navizooapp.data.model

import android.os.Parcel
import android.os.Parcelable

data class Markers(
    val id: Int,
    val originalID: Int,
    val animal: Boolean,
    val name: String?,
    val description: String,
    val longitude: Double,
    val latitude: Double
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(originalID)
        // The flag is written as 1 or 0, and createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (animal) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Markers> {
        override fun createFromParcel(parcel: Parcel): Markers {
            // Reads follow the exact write order. The description is asserted non-null to match
            // its non-null type.
            return Markers(
                id = parcel.readInt(),
                originalID = parcel.readInt(),
                animal = parcel.readInt() != 0,
                name = parcel.readString(),
                description = parcel.readString()!!,
                longitude = parcel.readDouble(),
                latitude = parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<Markers?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Markers> = Creator()
    }

}
