/*
 * Helpers that give the Robolectric device what a real one has: seeded system settings, the
 * calling package on the app's own providers, launcher apps visible to both the package manager
 * and LauncherApps, and a domestic settings app with a service provider. They work on the current
 * Application's package manager and content resolver. They must therefore run after the test's
 * Application exists, and after FreshProcess.start where singletons read what they install.
 */
package com.oplus.obteRo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.content.pm.ProviderInfo;

import app.obtero.DeviceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What the device does for the app and Robolectric leaves out, shared by the start command and the
 * tests: a call from the app to its own provider carries the app's package as the calling package.
 */
public final class Host {
    private Host() {
    }

    /**
     * The system settings that every device has and Robolectric leaves out: the screen-off timeout
     * (the device default, 30 s), which the longest lock-screen time saves and raises.
     */
    public static void deviceSettings() {
        // The value is in milliseconds, the unit Android stores screen_off_timeout in.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_off_timeout", 30000);
    }

    /** Every provider of the app sees calls as coming from {@code callingPackage}. */
    public static void callProvidersAs(String callingPackage) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills the providers array from the manifest. The app must declare at least
        // one provider, since the array is null otherwise.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            // An authority entry can list several names separated by semicolons; the first one
            // reaches the provider, and acquiring the client creates the provider if it does not
            // exist yet.
            ContentProviderClient client = app.getContentResolver()
                    .acquireContentProviderClient(info.authority.split(";")[0]);
            // getLocalContentProvider returns the in-process instance whose shadow takes the
            // calling package. Closing the client afterwards leaves that instance registered with
            // the setting kept.
            ContentProvider provider = client.getLocalContentProvider();
            shadowOf(provider).setCallingPackage(callingPackage);
            client.close();
        }
    }

    /**
     * Installs a launcher app as a device has it: the package on the package manager, its launcher
     * activity for the MAIN/LAUNCHER query and on LauncherApps (which the app chooser scans).
     */
    public static void installLauncherApp(String pkg) {
        // The default label is the text after the last dot: "com.autonavi.minimap" gives "minimap"
        // and "me.ele" gives "ele". A name without a dot is used whole, because lastIndexOf
        // returns -1.
        installLauncherApp(pkg, pkg.substring(pkg.lastIndexOf('.') + 1));
    }

    /** The same, with the app's label. */
    public static void installLauncherApp(String pkg, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // One exported activity named pkg + ".MainActivity" serves as the launcher entry; it
        // shares the package's ApplicationInfo and label.
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".MainActivity";
        activity.exported = true;
        activity.applicationInfo = info.applicationInfo;
        activity.nonLocalizedLabel = info.applicationInfo.nonLocalizedLabel;
        info.activities = new ActivityInfo[] {activity};
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = activity;
        resolveInfo.nonLocalizedLabel = info.applicationInfo.nonLocalizedLabel;
        // Two resolve entries are added. One answers the MAIN/LAUNCHER query scoped to this
        // package, and one answers the unscoped query that lists every launcher app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), resolveInfo);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
        // LauncherActivityInfo has no public constructor, so one is built by reflection from the
        // hidden LauncherActivityInfoInternal, given the activity, a null incremental state and
        // the current user. This relies on the Android level under Robolectric having exactly
        // these constructor parameters.
        Object internal = ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(Host.class.getClassLoader(), "android.content.pm.LauncherActivityInfoInternal"),
                ClassParameter.from(ActivityInfo.class, activity),
                ClassParameter.from(ReflectionHelpers.loadClass(Host.class.getClassLoader(), "android.content.pm.IncrementalStatesInfo"), null),
                ClassParameter.from(UserHandle.class, Process.myUserHandle()));
        LauncherActivityInfo launcherActivity = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(internal.getClass(), internal));
        LauncherApps launcherApps = app.getSystemService(LauncherApps.class);
        // The activity and the enabled package are both registered for the current user, so
        // LauncherApps lists the activity and reports the package as enabled.
        shadowOf(launcherApps).addActivity(Process.myUserHandle(), launcherActivity);
        shadowOf(launcherApps).addEnabledPackage(Process.myUserHandle(), pkg);
    }

    /**
     * A domestic device whose settings app offers the riding-mode service that the feature switches
     * go through: {@code service} answers its calls.
     */
    public static <T extends ContentProvider> T installSettingsService(Class<T> service) {
        Application app = RuntimeEnvironment.getApplication();
        // The override makes the device read as domestic. Clearing DeviceUtils.domesticCache
        // forces the app to read the property again instead of using a value cached earlier.
        ShadowSystemProperties.override("ro.oplus.image.system_ext.area", "domestic");
        ReflectionHelpers.setStaticField(DeviceUtils.class, "domesticCache", null);
        // The ums package is installed with a fixed long version code beside the settings app.
        PackageInfo ums = new PackageInfo();
        ums.packageName = "com.oplus.pantanal.ums";
        ums.setLongVersionCode(15000094L);
        shadowOf(app.getPackageManager()).installPackage(ums);
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        // The settings package declares one provider at the ums_service_provider authority, named
        // after the given class and carrying RIDING set to true in its metadata.
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = settings.packageName;
        provider.name = service.getName();
        provider.authority = "com.android.settings.ums_service_provider";
        provider.metaData = new Bundle();
        provider.metaData.putBoolean("com.oplus.setting.support.RIDING", true);
        settings.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(settings);
        // setupContentProvider creates an instance of the class and registers it under that
        // authority, so the app's calls reach the test's implementation, which is returned.
        return Robolectric.setupContentProvider(service, provider.authority);
    }
}
