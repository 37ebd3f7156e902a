/*
 * Exposes one plurals resource id as a mutable static field.
 */
package com.oplus.obteRo;

public abstract class PluralIds {
    /** "%d minutes" summary of the longest screen-timeout switch. */
    public static int LOCK_SCREEN_LONGEST_SUMMARY = R.plurals.lock_screen_longest_summary;
}
