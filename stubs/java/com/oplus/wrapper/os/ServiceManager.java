// Stand-in for the vendor wrapper com.oplus.wrapper.os.ServiceManager (not served by any
// registry): looks a system service binder up through the platform's android.os.ServiceManager.
package com.oplus.wrapper.os;

import android.os.IBinder;

public final class ServiceManager {
    private ServiceManager() {
    }

    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }
}
