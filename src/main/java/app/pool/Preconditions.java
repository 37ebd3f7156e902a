/*
 * Guards that throw unchecked exceptions when a check fails and otherwise return normally. The
 * value checks return their input, so they can be used inline in assignments. Message objects go
 * through String.valueOf, so a null message becomes the text "null".
 */
package app.pool;

public abstract class Preconditions {
   public static void checkArgument(boolean expression) {
      if (!expression) {
         throw new IllegalArgumentException();
      }
   }

   public static void checkArgumentWithMessage(boolean expression, Object errorMessageObject) {
      if (!expression) {
         throw new IllegalArgumentException(String.valueOf(errorMessageObject));
      }
   }

   /**
    * Zero passes; only negative values throw.
    */
   public static int checkNonNegative(int value) {
      if (value < 0) {
         throw new IllegalArgumentException();
      } else {
         return value;
      }
   }

   public static int checkNonNegativeWithMessage(int value, String errorMessage) {
      if (value < 0) {
         throw new IllegalArgumentException(errorMessage);
      } else {
         return value;
      }
   }

   /**
    * Unlike Objects.requireNonNull, the value comes back typed as Object, so callers must cast it.
    */
   public static Object requireNonNull(Object obj) {
      if (obj == null) {
         throw new NullPointerException();
      } else {
         return obj;
      }
   }

   public static Object requireNonNullWithMessage(Object obj, Object errorMessageObject) {
      if (obj == null) {
         throw new NullPointerException(String.valueOf(errorMessageObject));
      } else {
         return obj;
      }
   }

   /**
    * Throws IllegalStateException rather than IllegalArgumentException, to signal a bad object
    * state rather than a bad argument.
    */
   public static void checkState(boolean expression, String errorMessage) {
      if (!expression) {
         throw new IllegalStateException(errorMessage);
      }
   }
}
