/*
 * Describes one app entry in the app choice list and carries it between components as a
 * Parcelable. Every field except icon carries Gson's @Expose, so a Gson instance set to honour
 * that annotation leaves the bitmap out. uniqueId joins package, optional class name and user id
 * with "|", giving for example "pkg|7" without a class name or "pkg|Main|7" with one.
 */
package com.oplus.obteRo.workbench.appchoose.bean

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import marker.ClassMarker

/**
 * 应用信息数据类
 * 用于表示一个应用的基本信息
 */
@ClassMarker
data class AppInfo(
    @field:Expose val type: Type,
    @field:Expose val packageName: String,
    @field:Expose val className: String? = null,
    @field:Expose val name: String,
    var icon: Bitmap?,
    @field:Expose val isSelected: Boolean,
    @field:Expose val userId: Int,
) : Parcelable {
    /**
     * 获取唯一标识符
     * 包名 + 类名 + 用户ID
     */
    val uniqueId: String get() =
        if (className.isNullOrEmpty()) {
            "$packageName|$userId"
        } else {
            "$packageName|$className|$userId"
        }

    /**
     * True when package, class name, display name and user id all match. Type, icon and isSelected
     * are ignored, unlike the generated equals.
     */
    fun isSame(appTemp: AppInfo): Boolean =
        appTemp.packageName == packageName &&
            appTemp.className == className &&
            appTemp.name == name &&
            appTemp.userId == userId

    override fun describeContents(): Int = 0

    /**
     * The write order must match createFromParcel's read order: type by enum name, package,
     * nullable class name, name, icon, selected as 1 or 0, then user id.
     */
    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        out.writeString(type.name)
        out.writeString(packageName)
        out.writeString(className)
        out.writeString(name)
        out.writeParcelable(icon, flags)
        out.writeInt(if (isSelected) 1 else 0)
        out.writeInt(userId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppInfo> =
            object : Parcelable.Creator<AppInfo> {
                // A null where a non-null String is expected throws NullPointerException, and an
                // unknown type name makes valueOf throw IllegalArgumentException.
                override fun createFromParcel(parcel: Parcel): AppInfo =
                    AppInfo(
                        Type.valueOf(parcel.readString()!!),
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readParcelable(AppInfo::class.java.classLoader),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                    )

                override fun newArray(size: Int): Array<AppInfo?> = arrayOfNulls(size)
            }
    }
}
