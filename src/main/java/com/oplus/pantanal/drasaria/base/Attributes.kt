/*
 * Carries the attributes of one capability protocol across processes as a Parcelable. Every member
 * is nullable and defaults to null, so a protocol fills only the members it uses. writeToParcel
 * and CREATOR.createFromParcel walk the 27 members in one fixed order. A Parcel holds no field
 * names, so the reader depends on that order alone.
 */
package com.oplus.pantanal.drasaria.base

import android.os.Parcel
import android.os.Parcelable

/**
 * The attributes of a capability protocol. Which members are read depends on the apiType (see
 * ApiProxy.buildBundle): component names for broadcasts, activities, services and messengers,
 * the deep link, the content provider call, or the settings entry.
 */
data class Attributes(
    val action: String? = null,
    val packageName: String? = null,
    val className: String? = null,
    val runInForeground: Boolean? = null,
    val msgWhat: Int? = null,
    val deepLinkUri: String? = null,
    val authority: String? = null,
    val type: String? = null,
    val id: String? = null,
    val method: String? = null,
    val queryArgs: List<PTParam>? = null,
    val extras: List<PTParam>? = null,
    val contentValues: List<PTParam>? = null,
    val params: List<PTParam>? = null,
    val response: List<PTParam>? = null,
    val failedResponse: List<PTParam>? = null,
    val projection: List<String>? = null,
    val selection: String? = null,
    val selectionArgs: List<String>? = null,
    val sortOrder: String? = null,
    val where: String? = null,
    val arg: String? = null,
    val settingType: String? = null,
    val maxValue: String? = null,
    val minValue: String? = null,
    val defaultValue: String? = null,
    val userHandle: String? = null
) : Parcelable {

    /**
     * Field order must match createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeString(packageName)
        parcel.writeString(className)
        // writeValue tags each value with its type, so a null Boolean or Int survives the trip,
        // which writeInt could not carry. readValue in createFromParcel reads that tag back.
        parcel.writeValue(runInForeground)
        parcel.writeValue(msgWhat)
        parcel.writeString(deepLinkUri)
        parcel.writeString(authority)
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(method)
        // For a null list, writeTypedList writes a length of -1, and createTypedArrayList turns
        // that back into null, so null and empty lists stay distinct after the trip.
        parcel.writeTypedList(queryArgs)
        parcel.writeTypedList(extras)
        parcel.writeTypedList(contentValues)
        parcel.writeTypedList(params)
        parcel.writeTypedList(response)
        parcel.writeTypedList(failedResponse)
        // writeStringList paired with createStringArrayList keeps null apart from an empty list in
        // the same way.
        parcel.writeStringList(projection)
        parcel.writeString(selection)
        parcel.writeStringList(selectionArgs)
        parcel.writeString(sortOrder)
        parcel.writeString(where)
        parcel.writeString(arg)
        parcel.writeString(settingType)
        parcel.writeString(maxValue)
        parcel.writeString(minValue)
        parcel.writeString(defaultValue)
        // A new member must be added both here and in createFromParcel at the same position; any
        // mismatch shifts every later read onto the wrong field.
        parcel.writeString(userHandle)
    }

    /**
     * 0 because no member holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Attributes> {
        override fun createFromParcel(parcel: Parcel): Attributes {
            val loader = Attributes::class.java.classLoader
            // Kotlin evaluates named arguments in the order they are written, so these reads run
            // top to bottom; that order, not the names, is what must match writeToParcel.
            return Attributes(
                action = parcel.readString(),
                packageName = parcel.readString(),
                className = parcel.readString(),
                runInForeground = parcel.readValue(loader) as Boolean?,
                msgWhat = parcel.readValue(loader) as Int?,
                deepLinkUri = parcel.readString(),
                authority = parcel.readString(),
                type = parcel.readString(),
                id = parcel.readString(),
                method = parcel.readString(),
                queryArgs = parcel.createTypedArrayList(PTParam.CREATOR),
                extras = parcel.createTypedArrayList(PTParam.CREATOR),
                contentValues = parcel.createTypedArrayList(PTParam.CREATOR),
                params = parcel.createTypedArrayList(PTParam.CREATOR),
                response = parcel.createTypedArrayList(PTParam.CREATOR),
                failedResponse = parcel.createTypedArrayList(PTParam.CREATOR),
                projection = parcel.createStringArrayList(),
                selection = parcel.readString(),
                selectionArgs = parcel.createStringArrayList(),
                sortOrder = parcel.readString(),
                where = parcel.readString(),
                arg = parcel.readString(),
                settingType = parcel.readString(),
                maxValue = parcel.readString(),
                minValue = parcel.readString(),
                defaultValue = parcel.readString(),
                userHandle = parcel.readString()
            )
        }

        /**
         * Used when an array of Attributes is unparcelled; every slot starts as null.
         */
        override fun newArray(size: Int): Array<Attributes?> {
            return arrayOfNulls(size)
        }
    }
}
