/*
 * Wraps AndroidX SimplePool so that acquire and release run under one private lock, letting
 * several threads share the pool. acquire still returns null when the pool is empty.
 */
package app.pool;

import androidx.core.util.Pools.SimplePool;

public class SynchronizedPool extends SimplePool {
   private final Object lock = new Object();

   public SynchronizedPool(int maxPoolSize) {
      super(maxPoolSize);
   }

   @Override
   public boolean release(Object instance) {
      synchronized (this.lock) {
         return super.release(instance);
      }
   }

   @Override
   public Object acquire() {
      synchronized (this.lock) {
         return super.acquire();
      }
   }
}
