/*
 * Exposes the id of the main view as a mutable static field.
 */
package com.oplus.obteRo;

public abstract class ViewIds {
    public static int main = R.id.main;
}
