/*
 * Moves a call result across processes. writeToParcel writes the code, the message and the params,
 * and createFromParcel reads them back positionally in that same order.
 */
package com.oplus.pantanal.drasaria.base

import android.os.Parcel
import android.os.Parcelable

/**
 * The answer of a capability call as it crosses processes or JSON: result code (0 = OK), message
 * and the typed output params.
 */
data class DrasaRiaOutput(
    val code: Int? = null,
    val message: String? = null,
    val params: List<Param>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue lets a null code travel, and readValue brings it back as Int? with the null
        // kept.
        parcel.writeValue(code)
        parcel.writeString(message)
        // A null params list is written with a length of -1 and comes back as null from
        // createTypedArrayList rather than as an empty list.
        parcel.writeTypedList(params)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DrasaRiaOutput> {
        override fun createFromParcel(parcel: Parcel): DrasaRiaOutput {
            return DrasaRiaOutput(
                parcel.readValue(DrasaRiaOutput::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.createTypedArrayList(Param.CREATOR)
            )
        }

        override fun newArray(size: Int): Array<DrasaRiaOutput?> {
            return arrayOfNulls(size)
        }
    }
}
