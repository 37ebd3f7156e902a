/*
 * Verifies that a broadcast comes from the single allowed package before a receiver acts on it.
 * The sender is read from the receiver itself on API 34 and later; when that gives null, it falls
 * back to the first package of the binder calling uid. Any other package, including null, fails
 * with SecurityException, which stops handling of the broadcast.
 */
package app.obtero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.util.Log;

public abstract class BroadcastAuthorityUtils {
   // Throws SecurityException for an untrusted or unknown sender, so the broadcast is not handled.
   public static void checkSenderAuthority(BroadcastReceiver receiver, Context context) {
      String packageName = null;
      // getSentFromPackage exists only from API 34, so on older releases packageName stays null
      // and the uid fallback always runs.
      if (Build.VERSION.SDK_INT >= 34) {
         packageName = receiver.getSentFromPackage();
      }

      Log.d("BroadcastAuthorityCheckUtils", "calling package from getSentFromPackage:" + packageName);
      if (packageName == null) {
         packageName = resolveCallingPackage(context);
         Log.d("BroadcastAuthorityCheckUtils", "calling package from resolveCallingPackage:" + packageName);
      }

      if (!isTrustedPackage(packageName)) {
         Log.e("BroadcastAuthorityCheckUtils", "Access denied for package: " + packageName);
         throw new SecurityException("Access denied for package: " + packageName);
      }

   }

   private static boolean isTrustedPackage(String packageName) {
      // Calling equals on the constant makes a null package simply untrusted instead of throwing.
      return "com.oplus.exsystemservice".equals(packageName);
   }

   private static String resolveCallingPackage(Context context) {
      int uid = Binder.getCallingUid();
      // A receiver runs outside any binder call, so this uid is the app's own: no sender is known.
      if (uid == Process.myUid()) {
         return null;
      }
      PackageManager pm = context.getPackageManager();
      String[] packages = pm.getPackagesForUid(uid);
      // A shared uid can map to several packages, and only the first one is checked.
      return packages != null && packages.length > 0 ? packages[0] : null;
   }
}
