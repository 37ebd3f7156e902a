/*
 * Returns the Storage for an rpk key from the shared StorageFactory map. It creates and caches a
 * StorageImpl on the first request, so later calls with the same key get the same object.
 */
package org.brivirel.storage

import annotations.Preserved
import storageapi.Storage

class InstantStorage {
  @Preserved
  companion object {
    fun getStorage(rpk: String): Storage? {
      val instance = StorageFactory.instance
      if (!instance.storages.containsKey(rpk) || instance.storages[rpk] == null) {
        instance.storages[rpk] = StorageImpl(rpk)
      }
      return instance.storages[rpk] as Storage?
    }
  }
}
