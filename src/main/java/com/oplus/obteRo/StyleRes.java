/*
 * A single style resource id, held as a raw numeric literal, mutable at run time.
 */
package com.oplus.obteRo;

public abstract class StyleRes {
  public static int styleA = 2131755008;
}
