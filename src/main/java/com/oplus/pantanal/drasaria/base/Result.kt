/*
 * Sends an optional code, an optional message, a list of Param values and an optional Bundle
 * through a Parcel. The writer and the reader share one field order: the code flag and value, then
 * the message, then the count followed by each Param, then the Bundle.
 */
package com.oplus.pantanal.drasaria.base

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class Result(
    val code: Int? = null,
    val message: String? = null,
    val params: List<Param> = emptyList(),
    val rawParams: Bundle? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 marks a null code; otherwise 1 is followed by the value
        if (code == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(code)
        }
        parcel.writeString(message)
        parcel.writeInt(params.size)
        params.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeBundle(rawParams)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Result> {
        override fun createFromParcel(parcel: Parcel): Result {
            // The flag is read first, and only a nonzero flag takes a second int, so a null code
            // uses one int and a set code uses two.
            val code = if (parcel.readInt() == 0) null else parcel.readInt()
            val message = parcel.readString()
            val count = parcel.readInt()
            // A count of 0 gives an empty list, the same as the default.
            val params = ArrayList<Param>(count)
            for (index in 0 until count) {
                params.add(Param.CREATOR.createFromParcel(parcel))
            }
            // The Bundle is read with this class's loader, which is used to load any Parcelable
            // values stored in it.
            val rawParams = parcel.readBundle(Result::class.java.classLoader)
            return Result(code, message, params, rawParams)
        }

        override fun newArray(size: Int): Array<Result?> {
            return arrayOfNulls(size)
        }
    }
}
