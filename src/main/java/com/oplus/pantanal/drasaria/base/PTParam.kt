/*
 * Parcels one PTParam as three strings in the order key, type, value, and CREATOR reads them back
 * in that same order. Any of the three may be null, because writeString and readString both carry
 * null.
 */
package com.oplus.pantanal.drasaria.base

import android.os.Parcel
import android.os.Parcelable

/**
 * One typed parameter of a capability call as it appears in the JSON definitions and in the
 * caller's list: key, type name (e.g. "string", "int32") and the value as text.
 */
data class PTParam(
    val key: String? = null,
    val type: String? = null,
    val value: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(type)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PTParam> {
        override fun createFromParcel(parcel: Parcel): PTParam {
            // The constructor arguments are positional, so the reads must follow the write order
            // key, type, value; swapping two reads would swap those fields.
            return PTParam(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PTParam?> {
            return arrayOfNulls(size)
        }
    }
}
