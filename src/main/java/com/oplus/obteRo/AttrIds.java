package com.oplus.obteRo;

public abstract class AttrIds {
    public static int[] attrs = {2130970093};
    /**
     * Left at the default 0, the only valid index into the one-element attrs array.
     */
    public static int attrIndex;
}
