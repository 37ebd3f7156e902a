/*
 * Holds one fixed view id that must equal the packaged resource value.
 */
package com.oplus.obteRo;

public abstract class IdResIds {
    public static int titleIconId = 2131034130;
}
