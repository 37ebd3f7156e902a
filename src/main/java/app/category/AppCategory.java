/*
 * Holds four non-null string lists, named profession, communication, recreation and other, and
 * gives them value semantics. Two instances are equal when all four lists are equal, and hashCode
 * and toString combine the same four fields in the same order, so equal instances hash alike.
 */
package app.category;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AppCategory {
    private final List<String> profession;
    private final List<String> communication;
    private final List<String> recreation;
    private final List<String> other;

    public AppCategory(List<String> profession, List<String> communication, List<String> recreation, List<String> other) {
        // Every list is checked before any field is set, so one null argument throws and no
        // instance is built; the lists are kept by reference, not copied.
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
     * Getters hand back the stored lists themselves, so changes made through them show up in
     * equals, hashCode and toString.
     */
    public final List<String> getCommunication() {
        return communication;
    }

    public final List<String> getOther() {
        return other;
    }

    public final List<String> getProfession() {
        return profession;
    }

    public final List<String> getRecreation() {
        return recreation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppCategory)) {
            return false;
        }
        AppCategory that = (AppCategory) obj;
        // Compares fields in declaration order and stops at the first mismatch, leaving other for
        // last.
        if (!Intrinsics.areEqual(this.profession, that.profession) || !Intrinsics.areEqual(this.communication, that.communication) || !Intrinsics.areEqual(this.recreation, that.recreation)) {
            return false;
        }
        return Intrinsics.areEqual(this.other, that.other);
    }

    public int hashCode() {
        // Folds the four list hashes with multiplier 31; e.g. hashes 1, 2, 3, 4 give
        // ((1*31+2)*31+3)*31+4 = 31810, and int overflow simply wraps.
        return (((((this.profession.hashCode() * 31) + this.communication.hashCode()) * 31) + this.recreation.hashCode()) * 31) + this.other.hashCode();
    }


    @Override
    public String toString() {
        return "AppCategory(profession=" + this.profession + ", communication=" + this.communication + ", recreation=" + this.recreation + ", other=" + this.other + ")";
    }
}
