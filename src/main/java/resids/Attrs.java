/*
 * Exposes a single integer through a public, non-final static field.
 */
package resids;

public abstract class Attrs {
    public static int value = 2130969388;
}
