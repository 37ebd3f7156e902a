/*
 * Sends a Protocol through a Parcel by writing type, apiType and then the Attributes contents;
 * createFromParcel reads them back in that same order, so the two methods must change together.
 */
package com.oplus.pantanal.drasaria.base

import android.os.Parcel
import android.os.Parcelable

data class Protocol(
    val type: String,
    val apiType: String,
    val attributes: Attributes
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(apiType)
        attributes.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Protocol> {
        override fun createFromParcel(parcel: Parcel): Protocol {
            // The !! throws if a null string is read; writeToParcel always writes the non-null
            // type and apiType, so a Parcel it wrote reads back cleanly.
            return Protocol(
                parcel.readString()!!,
                parcel.readString()!!,
                Attributes.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Protocol?> {
            return arrayOfNulls(size)
        }
    }
}
