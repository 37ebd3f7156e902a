package com.oplus.obteRo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * What the device does for the app and Robolectric leaves out, shared by the start command and the
 * tests: a call from the app to its own provider carries the app's package as the calling package.
 */
public final class Host {
    private Host() {
    }

    /** Every provider of the app sees calls as coming from {@code callingPackage}. */
    public static void callProvidersAs(String callingPackage) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            ContentProviderClient client = app.getContentResolver()
                    .acquireContentProviderClient(info.authority.split(";")[0]);
            ContentProvider provider = client.getLocalContentProvider();
            shadowOf(provider).setCallingPackage(callingPackage);
            client.close();
        }
    }
}
