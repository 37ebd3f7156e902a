/*
 * Holds three layout resource ids as public static ints that are not final.
 */
package resources;

/**
 * Resource ids.
 */
public abstract class LayoutIds {

    public static int firstId = 2130968631;
    public static int secondId = 2130969923;
    public static int thirdId = 2130970180;
}
