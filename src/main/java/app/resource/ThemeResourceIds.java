/*
 * Mutable static mode and style integers and arrays of resource ids. modeNone, styleDefault and
 * styleCompact default to 0, so modeNone equals modeAuto.
 */
package app.resource;

public abstract class ThemeResourceIds {
   public static int modeNone;
   public static int modeAuto = 0;
   public static int modeOn = 1;
   public static int modeOff = 2;
   public static int styleDefault;
   public static int styleCompact;
   public static int[] primaryIds = {2130969354};
   public static int[] listIds = {2130970316, 2130970317, 2130970318};
   public static int[] accentIds = {2130969354};
   public static int[] secondaryIds = {2130969354};
}
