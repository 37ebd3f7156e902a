/*
 * Implements Storage by only recording the rpk key it was created for.
 */
package org.brivirel.storage

import annotations.Preserved
import storageapi.Storage

class StorageImpl : Storage {
  @Preserved
  companion object {}

  @JvmField
  val rpk: String

  constructor(rpk: String) {
    this.rpk = rpk
  }
}
