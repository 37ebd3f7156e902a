/*
 * Mutable holder of two untyped values in public fields.
 */
package app.pool;

public abstract class ObjectPair {
   public Object first;
   public Object second;
}
