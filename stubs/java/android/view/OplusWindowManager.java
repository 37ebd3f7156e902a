// Stand-in for the vendor's OplusWindowManager (android.view, a device class): lists the visible
// windows and takes task screenshots. The stand-in reports the tasks that FlexibleTaskView
// stand-ins host; a plain device gives an app no screenshot of another task, so getScreenshot
// answers null (no screenshot).
package android.view;

import android.hardware.HardwareBuffer;

import com.oplus.app.OplusScreenShotOptions;
import com.oplus.flexiblewindow.FlexibleTaskView;

import java.util.ArrayList;
import java.util.List;

public class OplusWindowManager {
    /** One visible window. */
    public static final class WindowInfo {
        public String packageName;
        public int userId;
        public int taskId;
    }

    /** A task screenshot: a hardware buffer and the index of its ColorSpace.Named. */
    public static final class ScreenshotResult {
        public int mColorSpaceNamed;
        public HardwareBuffer mHardwareBuffer;
    }

    public OplusWindowManager() {
    }

    public List<WindowInfo> getAllVisibleWindowInfo() {
        List<WindowInfo> list = new ArrayList<>();
        for (FlexibleTaskView.HostedTask task : FlexibleTaskView.getHostedTasks()) {
            WindowInfo info = new WindowInfo();
            info.packageName = task.packageName;
            info.userId = task.userId;
            info.taskId = task.taskId;
            list.add(info);
        }
        return list;
    }

    public ScreenshotResult getScreenshot(OplusScreenShotOptions options) {
        return null;
    }
}
