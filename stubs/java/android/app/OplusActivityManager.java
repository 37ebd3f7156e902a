// Stand-in for the vendor's OplusActivityManager (android.app, a device class): tells which
// activity is on top. The stand-in asks the platform ActivityManager for the caller's own top
// task (the only one an app may see).
package android.app;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;

import java.util.List;

public class OplusActivityManager {
    public OplusActivityManager() {
    }

    public ComponentName getTopActivityComponentName() throws RemoteException {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> tasks = am != null ? am.getRunningTasks(1) : null;
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }
}
