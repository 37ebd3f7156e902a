/*
 * Class with no members whose private constructor blocks instantiation.
 */
package com.oplus.pantanal.drasaria.base;

public final class ResourceIds {
  private ResourceIds() {}
}
