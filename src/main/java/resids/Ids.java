/*
 * Exposes three integers through public, non-final static fields.
 */
package resids;

public abstract class Ids {
    public static int firstId = 2131296667;
    public static int secondId = 2131296760;
    public static int thirdId = 2131296866;
}
