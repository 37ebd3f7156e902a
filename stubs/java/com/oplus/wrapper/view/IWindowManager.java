// Stand-in for the vendor wrapper com.oplus.wrapper.view.IWindowManager (not served by any
// registry): hands on to the platform's android.view.IWindowManager.
package com.oplus.wrapper.view;

import android.os.IBinder;
import android.os.RemoteException;

public final class IWindowManager {
    private final android.view.IWindowManager target;

    private IWindowManager(android.view.IWindowManager target) {
        this.target = target;
    }

    public int getInitialDisplayDensity(int displayId) throws RemoteException {
        return target.getInitialDisplayDensity(displayId);
    }

    public static final class Stub {
        private Stub() {
        }

        public static IWindowManager asInterface(IBinder binder) {
            return new IWindowManager(android.view.IWindowManager.Stub.asInterface(binder));
        }
    }
}
