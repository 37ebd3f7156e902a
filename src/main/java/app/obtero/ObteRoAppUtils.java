/*
 * Static helpers that read system properties and feature flags to decide what the device supports.
 * They also ask the launcher's provider whether this app's 2x2 and 4x2 desk widgets are placed,
 * open pages in other apps, and throttle clicks per key. Widget queries run on one lazily created
 * daemon thread, and their results are posted to the main looper, so callbacks run on the UI
 * thread. The config map is filled from the support-app list on first request and reused after
 * that.
 */
package app.obtero;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.obteRo.CardDialogActivity;
import com.oplus.obteRo.provider.DeskCardWidget2By2Provider;
import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;
import com.oplus.wrapper.os.SystemProperties;
import com.oplus.wrapper.os.UserHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.obtero.helper.SupportAppHelper;
import obtero.ObteRoTracker;
import app.feature.VocalFeatureList;

public abstract class ObteRoAppUtils {
   /**
    * Maps the second field of each support-app line to its third; loadConfigMap fills it.
    */
   private static final Map configMap = new HashMap(12);
   /**
    * Last accepted time for each throttle key, in elapsedRealtime milliseconds.
    */
   private static final Map lastClickTimes = new HashMap();
   /**
    * Volatile so the unlocked first read in getWidgetExecutor sees a fully built executor.
    */
   private static volatile ExecutorService widgetCheckExecutor;

   public static Boolean isAutoEnhanceScreenBrightnessEnabled() {
      String value = SystemProperties.get("ro.oplus.obtero.auto_enhance_screen_brightness.enable");
      Log.d("obteRo_AppUtils", "is autoEnhanceScreenBrightness enable :" + value);
      // Only the exact lowercase "true" enables this; an unset property or "TRUE" gives false.
      return Boolean.valueOf(Boolean.TRUE.toString().equals(value));
   }

   public static boolean isThrottled(String key) {
      // An unseen key defaults to 0, so its first call passes unless the device booted less than a
      // second ago.
      long lastClickTime = ((Long)lastClickTimes.getOrDefault(key, 0L)).longValue();
      long currentTime = SystemClock.elapsedRealtime();
      if (Math.abs(currentTime - lastClickTime) < 1000L) {
         Log.d("rider_mode", "fast click throttle return, key is " + key);
         return true;
      } else {
         // Only accepted clicks move the mark, so a burst of taps stays blocked until 1000 ms
         // after the first accepted one.
         lastClickTimes.put(key, SystemClock.elapsedRealtime());
         return false;
      }
   }

   public static boolean isFoldDevice() {
      OplusFeatureConfigManager config = OplusFeatureConfigManager.getInstance();
      if (config == null) {
         return false;
      } else {
         return config.hasFeature("oplus.hardware.type.fold");
      }
   }

   public static boolean isSpecialUser() {
      int userId = UserHandle.myUserId();
      return userId == 888;
   }

   public static boolean isSupportedDevice() {
      return DeviceUtils.isDomesticArea();
   }

   public static boolean isRunningAppsSwitchEnabled() {
      String switchValue = SystemProperties.get("ro.oplus.obtero.support_feature_switch");
      Log.d("obteRo_AppUtils", "running apps switchValue:" + switchValue);
      // Accepts only a two-character value starting with '1', such as "10" or "11"; "1" or "100"
      // give false.
      return TextUtils.isEmpty(switchValue) ? false : switchValue.length() == 2 && switchValue.startsWith("1");
   }

   public static boolean isSupportVocalHighlighting(Context context) {
      long callingVersionCode = getVersionCode(context.getApplicationContext(), "com.android.server.telecom");
      // The telecom package must reach version code 15010000; a missing package yields 0 from
      // getVersionCode and fails here.
      if (callingVersionCode < 15010000L) {
         Log.d("obteRo_AppUtils", "calling apk versionCode not support");
         return false;
      } else {
         String[] features = VocalFeatureList.features;

         // Any one listed feature is enough; an empty list gives false.
         for(String feature : features) {
            if (OplusFeatureConfigManager.getInstance().hasFeature(feature)) {
               Log.d("obteRo_AppUtils", "isSupportVocalHighlighting true");
               return true;
            }
         }

         return false;
      }
   }

   // Without a forced max volume the telecom app leaves hands-free calling to this app.
   public static boolean useDefaultHandsFreeSummary(Context context) {
      return !isForcedMaxVolume(context);
   }

   // Energy mode (the workbench) is not offered on tablets and foldables, the devices whose
   // settings search leaves out its row (ObteRoSearchProvider.isSlipEnabled).
   public static boolean isEnergyModeUnsupported() {
      return isTabletDevice() || isFoldDevice();
   }

   // The second digit of the feature-switch property turns energy mode off ("10", "00").
   public static boolean isEnergyModeDisabled() {
      String switchValue = SystemProperties.get("ro.oplus.obtero.support_feature_switch");
      // Unset or wrong-length values leave energy mode counted as enabled.
      return !TextUtils.isEmpty(switchValue) && switchValue.length() == 2 && switchValue.charAt(1) == '0';
   }

   // Asks the launcher to pin the 4x2 card; page names the page the request comes from.
   public static void addCardWidgetToDesktop(Context context, String page) {
      // The page is recorded before the request, whether or not pinning turns out to be supported.
      ObteRoTracker.getInstance().setCurrentPage(page);
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
         // The result only says whether the request reached the launcher; no success callback is
         // passed, so actual placement is not reported.
         boolean requested = appWidgetManager.requestPinAppWidget(new ComponentName(context, DeskCardWidget4By2Provider.class), null, null);
         Log.d("obteRo_AppUtils", "requestPinAppWidget 4*2: " + requested);
      } else {
         Log.d("obteRo_AppUtils", "launcher does not support pinning widgets");
      }
   }

   public static boolean isTabletDevice() {
      OplusFeatureConfigManager config = OplusFeatureConfigManager.getInstance();
      if (config == null) {
         return false;
      } else {
         return config.hasFeature("oplus.hardware.type.tablet");
      }
   }

   private static void postTwoBooleanResult(ObteRoAppUtils.TwoBooleanCallback callback, boolean first, boolean second) {
      if (callback != null) {
         callback.onResult(first, second);
      }

   }

   /**
    * Runs on the widget thread. Both blocking provider queries run there, then the pair is posted
    * to the main looper.
    */
   private static void queryTwoWidgetStatesAsync(Context context, ObteRoAppUtils.TwoBooleanCallback callback) {
      boolean has2x2 = isWidget2By2Added(context);
      boolean has4x2 = isWidget4By2Added(context);
      (new Handler(Looper.getMainLooper())).post(() -> postTwoBooleanResult(callback, has2x2, has4x2));
   }

   private static void postBooleanResult(ObteRoAppUtils.BooleanCallback callback, boolean result) {
      if (callback != null) {
         callback.onResult(result);
      }

   }

   /**
    * Same pattern as the two-widget query, for the 2x2 state alone.
    */
   private static void queryWidget2By2StateAsync(Context context, ObteRoAppUtils.BooleanCallback callback) {
      boolean isAdded = isWidget2By2Added(context);
      (new Handler(Looper.getMainLooper())).post(() -> postBooleanResult(callback, isAdded));
   }

   private static void runBooleanCallback(ObteRoAppUtils.BooleanCallback callback, boolean result) {
      if (callback != null) {
         callback.onResult(result);
      }

   }

   /**
    * Same pattern as the two-widget query, for the 4x2 state alone.
    */
   private static void queryWidget4By2StateAsync(Context context, ObteRoAppUtils.BooleanCallback callback) {
      boolean isAdded = isWidget4By2Added(context);
      (new Handler(Looper.getMainLooper())).post(() -> runBooleanCallback(callback, isAdded));
   }

   private static void runBooleanCallbackOnMain(ObteRoAppUtils.BooleanCallback callback, boolean result) {
      if (callback != null) {
         callback.onResult(result);
      }

   }

   /**
    * Second stage of queryWidget4By2Or2By2, already running on the main thread. A placed 4x2
    * widget answers true at once; otherwise another trip through the widget thread fetches the 2x2
    * state and passes it on.
    */
   private static void checkWidgetThenNotify(ObteRoAppUtils.BooleanCallback callback, Context context, boolean has4By2) {
      if (has4By2) {
         if (callback != null) {
            callback.onResult(true);
         }
      } else {
         // Fall back to the 2*2 widget state.
         asyncQueryWidget2By2(context, (added) -> runBooleanCallbackOnMain(callback, added));
      }

   }

   /**
    * Returns at once. The single widget thread runs queued queries one at a time, in submission
    * order.
    */
   public static void asyncQueryTwoWidgetStates(Context context, ObteRoAppUtils.TwoBooleanCallback callback) {
      getWidgetExecutor().execute(() -> queryTwoWidgetStatesAsync(context, callback));
   }

   public static void asyncQueryWidget2By2(Context context, ObteRoAppUtils.BooleanCallback callback) {
      getWidgetExecutor().execute(() -> queryWidget2By2StateAsync(context, callback));
   }

   /**
    * Asks the launcher favorites provider whether the "package/class" of the 2x2 provider is
    * placed. The client is unstable, so a provider crash does not kill this process. A missing
    * provider, a null bundle or any exception all give false.
    */
   private static boolean isWidget2By2Added(Context context) {
      Uri OPLUS_LAUNCHER_PROVIDER_URI = Uri.parse("content://com.android.launcher.OplusFavoritesProvider");
      ContentProviderClient launcherPrClient = context.getContentResolver().acquireUnstableContentProviderClient(OPLUS_LAUNCHER_PROVIDER_URI);
      boolean addedInLauncher = false;
      ComponentName componentName = new ComponentName(context, DeskCardWidget2By2Provider.class);

      try {
         if (launcherPrClient != null) {
            Bundle bundle = launcherPrClient.call("isWidgetAddedInLauncher", componentName.getPackageName() + "/" + componentName.getClassName(), null);
            if (bundle != null && bundle.getBoolean("widget_is_added")) {
               Log.d("obteRo_AppUtils", "already has app widget 2*2");
               addedInLauncher = true;
               // Returning inside try still runs finally, so the client is closed on every path.
               return addedInLauncher;
            }
         }
      } catch (Exception e) {
         Log.w("obteRo_AppUtils", "e=" + e);
      } finally {
         if (launcherPrClient != null) {
            launcherPrClient.close();
         }

      }

      Log.d("obteRo_AppUtils", "no app widget 2*2");
      return addedInLauncher;
   }

   /**
    * Synchronous: the provider call blocks the calling thread, unlike asyncQueryWidget4By2.
    */
   public static boolean hasWidget4By2(Context context) {
      return isWidget4By2Added(context);
   }

   public static void asyncQueryWidget4By2(Context context, ObteRoAppUtils.BooleanCallback callback) {
      getWidgetExecutor().execute(() -> queryWidget4By2StateAsync(context, callback));
   }

   /**
    * Same query as isWidget2By2Added, made for the 4x2 provider component.
    */
   private static boolean isWidget4By2Added(Context context) {
      Uri OPLUS_LAUNCHER_PROVIDER_URI = Uri.parse("content://com.android.launcher.OplusFavoritesProvider");
      ContentProviderClient launcherPrClient = context.getContentResolver().acquireUnstableContentProviderClient(OPLUS_LAUNCHER_PROVIDER_URI);
      boolean addedInLauncher = false;
      ComponentName componentName = new ComponentName(context, DeskCardWidget4By2Provider.class);

      try {
         if (launcherPrClient != null) {
            Bundle bundle = launcherPrClient.call("isWidgetAddedInLauncher", componentName.getPackageName() + "/" + componentName.getClassName(), null);
            if (bundle != null && bundle.getBoolean("widget_is_added")) {
               Log.d("obteRo_AppUtils", "already has app widget 4*2");
               addedInLauncher = true;
               return addedInLauncher;
            }
         }
      } catch (Exception e) {
         Log.w("obteRo_AppUtils", "e=" + e);
      } finally {
         if (launcherPrClient != null) {
            launcherPrClient.close();
         }

      }

      Log.d("obteRo_AppUtils", "no app widget 4*2");
      return addedInLauncher;
   }

   public static void queryTwoWidgetStates(Context context, ObteRoAppUtils.TwoBooleanCallback callback) {
      asyncQueryTwoWidgetStates(context, callback);
   }

   /**
    * The thread is a daemon, so an idle executor never keeps the VM alive; the fixed name
    * identifies it in thread dumps.
    */
   private static Thread newDaemonThread(Runnable runnable) {
      Thread thread = new Thread(runnable, "AppUtils-WidgetCheck");
      thread.setDaemon(true);
      return thread;
   }

   public static void queryWidget4By2Or2By2(Context context, ObteRoAppUtils.BooleanCallback callback) {
      // Chains two async queries: 4x2 first, then 2x2 only when no 4x2 widget exists. The callback
      // gets true if either widget is placed.
      asyncQueryWidget4By2(context, (has4By2) -> checkWidgetThenNotify(callback, context, has4By2));
   }

   /**
    * The click is always reported first. If the member app is installed, the charge page opens
    * directly. Otherwise the page is recorded and a dialog activity of type 1 is started.
    */
   public static void handleChargeClick(Context context, String page) {
      ObteRoTracker.getInstance().reportCardClick("click_card_recharge");
      if (isMemberAppInstalled(context)) {
         openChargePage(context);
      } else {
         ObteRoTracker.getInstance().setCurrentPage(page);
         Intent intent = new Intent(context, CardDialogActivity.class);
         intent.putExtra("key_dialog_type", 1);
         intent.setFlags(268468224);
         context.startActivity(intent);
      }

   }

   /**
    * Checks the brands in order; a device that matches none falls back to the same package as the
    * first brand.
    */
   public static boolean isMemberAppInstalled(Context context) {
      String pkg;
      if (DeviceUtils.isVendorBrand()) {
         pkg = "com.oplus.member";
      } else if (DeviceUtils.isSecondVendorBrand()) {
         pkg = "com.oneplus.member";
      } else if (DeviceUtils.isSubBrand()) {
         pkg = "com.heytap.member";
      } else {
         pkg = "com.oplus.member";
      }

      return ShortcutUtils.isAppInstalled(context, pkg);
   }

   public static int dpToPx(Context context, int dp) {
      float density = context.getResources().getDisplayMetrics().density;
      // Adding 0.5 before truncation rounds to nearest: 5 dp at density 2.75 gives 13.75 + 0.5,
      // which becomes 14 px.
      return (int)(dp * density + 0.5F);
   }

   public static void startActivitySafely(Context context, Intent intent) {
      // A null context or intent is ignored. Only ActivityNotFoundException is caught, so other
      // launch failures still propagate.
      if (context != null && intent != null) {
         try {
            context.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            Log.e("rider_mode", "startActivitySafely error " + String.valueOf(intent), e);
         }

      }
   }

   public static void openChargePage(Context context) {
      Uri uri = Uri.parse("uc://platform.usercenter.example/webext?url=https%3A%2F%2Fshop.example%2Fact%2Fmember%2FselfBuiltCharge%2Fvendor%2Fonline%3Futm_source%3Dfree_member_qishoumoshi%26toolbartype%3D2");
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      // NEW_TASK lets the launch work from a non-activity context such as the application.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivitySafely(context, intent);
   }

   public static void openAppRecover(Context context) {
      android.content.pm.ApplicationInfo applicationInfo = null;

      try {
         applicationInfo = context.getPackageManager().getApplicationInfo("com.oplus.apprecover", 0);
      } catch (Exception e) {
         Log.e("rider_mode", "get apprecover app info error " + e.getMessage());
      }

      // Launches only when the package exists and is enabled; a failed lookup leaves
      // applicationInfo null and nothing happens.
      if (applicationInfo != null && applicationInfo.enabled) {
         Intent intent = new Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST");
         intent.putExtra("fromPkg", context.getPackageName());
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivitySafely(context, intent);
      }

   }

   public static void openWeather(Context context) {
      Intent intent = new Intent("com.oplus.action.oppoWeather");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivitySafely(context, intent);
   }

   /**
    * Reads a boolean from the telecom package's manifest metadata. A missing package, application
    * info, bundle or key all give false.
    */
   public static boolean isForcedMaxVolume(Context context) {
      PackageManager pm = context.getPackageManager();

      try {
         PackageInfo packageInfo = pm.getPackageInfo("com.android.server.telecom", PackageManager.GET_META_DATA);
         if (packageInfo.applicationInfo != null) {
            Bundle bundle = packageInfo.applicationInfo.metaData;
            if (bundle != null) {
               return bundle.getBoolean("ride_mode_forced_max_volume");
            }
         }
      } catch (PackageManager.NameNotFoundException e) {
         Log.d("obteRo_AppUtils", "get telecom metaData e:" + String.valueOf(e));
      }

      return false;
   }

   /**
    * A missing package counts as version 0, so any positive target fails.
    */
   public static boolean isVersionAtLeast(Context context, String packageName, long targetVersion) {
      long currentVersion = getVersionCode(context, packageName);
      return currentVersion >= targetVersion;
   }

   public static Map getConfigMap(Context context) {
      // Loads lazily. If the support list is empty, the map stays empty and every call reloads.
      // The live shared map is returned.
      if (configMap.isEmpty()) {
         loadConfigMap(context);
      }

      return configMap;
   }

   public static ExecutorService getWidgetExecutor() {
      // Double-checked locking: the class lock ensures only one executor is ever created, and
      // after that, calls skip the lock.
      if (widgetCheckExecutor == null) {
         synchronized(ObteRoAppUtils.class) {
            if (widgetCheckExecutor == null) {
               widgetCheckExecutor = Executors.newSingleThreadExecutor(ObteRoAppUtils::newDaemonThread);
            }
         }
      }

      return widgetCheckExecutor;
   }

   public static String getModulePackageName() {
      return "com.oplus.obteRo";
   }

   /**
    * Returns 0 when the package is not installed, which callers compare against version
    * thresholds.
    */
   public static long getVersionCode(Context context, String packageString) {
      long versionCode = 0L;

      try {
         PackageManager packageManager = context.getPackageManager();
         PackageInfo packageInfo = packageManager.getPackageInfo(packageString, 0);
         versionCode = packageInfo.getLongVersionCode();
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      return versionCode;
   }

   // Each entry is a comma-separated line; the second field is the key, the third the value.
   public static void loadConfigMap(Context context) {
      String[] appConfigs = SupportAppHelper.getSupportApps(context);

      for(String line : appConfigs) {
         // The -1 limit keeps trailing empty fields, so "a,b," yields the value "" instead of a
         // two-element array. A line with fewer than three fields still throws
         // ArrayIndexOutOfBoundsException.
         String[] parts = line.split(",", -1);
         String packageName = parts[1];
         String supportMessageContent = parts[2];
         // A repeated key keeps the value from the last line.
         configMap.put(packageName, supportMessageContent);
      }

   }

   /**
    * Through the async queries, onResult is always called on the main thread.
    */
   public interface BooleanCallback {
      void onResult(boolean result);
   }

   /**
    * In asyncQueryTwoWidgetStates, first carries the 2x2 state and second the 4x2 state.
    */
   public interface TwoBooleanCallback {
      void onResult(boolean first, boolean second);
   }
}
