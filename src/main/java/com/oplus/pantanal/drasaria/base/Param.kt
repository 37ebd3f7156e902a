/*
 * Parcels one Param as its three strings in the order name, type, value, and CREATOR reads them
 * back in that order. Unlike PTParam, the constructor has no defaults, so every field must be
 * given, even if only as null.
 */
package com.oplus.pantanal.drasaria.base

import android.os.Parcel
import android.os.Parcelable

/**
 * One typed value handed to or returned from an adapter: name, type name and the value as text.
 */
data class Param(
    val parameterName: String?,
    val parameterType: String?,
    val paramValue: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(parameterName)
        parcel.writeString(parameterType)
        parcel.writeString(paramValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Param> {
        override fun createFromParcel(parcel: Parcel): Param {
            // The reads are positional and run in argument order, matching the writes above; a
            // null string stays null.
            return Param(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Param?> {
            return arrayOfNulls(size)
        }
    }
}
