/*
 * Holds six dimension resource IDs as mutable static ints, each changeable at runtime.
 */
package app.resources2;

public abstract class DimenIds {
    public static int dimenResIdA = 2131166604;
    public static int dimenResIdB = 2131166605;
    public static int dimenResIdC = 2131166606;
    public static int dimenResIdD = 2131166630;
    public static int dimenResIdE = 2131166631;
    public static int dimenResIdF = 2131166632;
}
