/*
 * Groups AppInfo objects into four non-null lists, named profession, communication, recreation and
 * other, with the same value semantics as the string-list holder. Equality requires all four lists
 * to be equal, and hashCode and toString walk the four fields in one fixed order, so equal
 * instances produce equal hashes.
 */
package app.category;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.obteRo.workbench.appchoose.bean.AppInfo;

import java.util.List;

public final class AppCategoryInfo {
    private final List<AppInfo> profession;
    private final List<AppInfo> communication;
    private final List<AppInfo> recreation;
    private final List<AppInfo> other;

    public AppCategoryInfo(List<AppInfo> profession, List<AppInfo> communication, List<AppInfo> recreation, List<AppInfo> other) {
        // A null list throws here before any assignment, so a half-filled instance can't exist;
        // the lists are stored as passed in.
        Intrinsics.checkNotNullParameter(profession, "profession");
        Intrinsics.checkNotNullParameter(communication, "communication");
        Intrinsics.checkNotNullParameter(recreation, "recreation");
        Intrinsics.checkNotNullParameter(other, "other");
        this.profession = profession;
        this.communication = communication;
        this.recreation = recreation;
        this.other = other;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this object's equality and
     * hash too.
     */
    public final List<AppInfo> getCommunication() {
        return communication;
    }

    public final List<AppInfo> getOther() {
        return other;
    }

    public final List<AppInfo> getProfession() {
        return profession;
    }

    public final List<AppInfo> getRecreation() {
        return recreation;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppCategoryInfo)) {
            return false;
        }
        AppCategoryInfo that = (AppCategoryInfo) obj;
        // Stops at the first differing list; other is compared only if the first three match.
        if (!Intrinsics.areEqual(this.profession, that.profession) || !Intrinsics.areEqual(this.communication, that.communication) || !Intrinsics.areEqual(this.recreation, that.recreation)) {
            return false;
        }
        return Intrinsics.areEqual(this.other, that.other);
    }

    public int hashCode() {
        // Multiplies by 31 between the four hashes; e.g. list hashes 0, 0, 0, 5 give 5, and
        // overflow wraps around.
        return (((((this.profession.hashCode() * 31) + this.communication.hashCode()) * 31) + this.recreation.hashCode()) * 31) + this.other.hashCode();
    }


    public String toString() {
        return "AppCategoryInfo(profession=" + this.profession + ", communication=" + this.communication + ", recreation=" + this.recreation + ", other=" + this.other + ")";
    }
}
