/*
 * Holds one process-wide StorageFactory. The holder idiom creates it when InstanceHolder is first
 * loaded, and its storages map caches objects by key.
 */
package org.brivirel.storage

import annotations.Preserved
import java.util.HashMap

class StorageFactory {
  @Preserved
  companion object {
    val instance: StorageFactory
      get() = InstanceHolder.factory
  }

  /**
   * A plain HashMap with no locking, shared by every caller of InstantStorage.getStorage.
   */
  @JvmField
  val storages = HashMap<String, Any>()

  abstract class InstanceHolder {
    companion object {
      @JvmField
      val factory = StorageFactory()
    }
  }
}
