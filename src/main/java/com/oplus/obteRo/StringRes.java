/*
 * Two string resource ids, held as raw numeric literals in mutable static fields.
 */
package com.oplus.obteRo;

public abstract class StringRes {
  public static int stringA = 2131689474;
  
  public static int stringB = 2131689475;
}
