/*
 * Exposes a single integer through a public, non-final static field.
 */
package resids;

public abstract class Dimens {
    public static int value = 2131167351;
}
