// Stand-in for the vendor's FlexibleTaskView (com.oplus.flexiblewindow): a view that hosts
// another app's task inside the caller's window. A plain device cannot embed a task, so the
// stand-in starts the app's activity as an ordinary activity, gives it a task id, reports it as a
// visible window (read by the android.view.OplusWindowManager stand-in) and tells its listener
// when the task was created. The listener hears that the task vanished only from release() (which
// startActivity also calls before it starts the next task), not when the started activity ends.
package com.oplus.flexiblewindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FlexibleTaskView extends FrameLayout {
    /** Events of the hosted task. */
    public interface TaskListener {
        void onTaskCreated(int taskId, ComponentName componentName);

        void onTaskVanished(int taskId, String packageName);
    }

    /** A task hosted by some FlexibleTaskView: what a window list reports. */
    public static final class HostedTask {
        public final String packageName;
        public final int userId;
        public final int taskId;

        HostedTask(String packageName, int userId, int taskId) {
            this.packageName = packageName;
            this.userId = userId;
            this.taskId = taskId;
        }
    }

    private static final AtomicInteger NEXT_TASK_ID = new AtomicInteger(1000);
    private static final List<HostedTask> HOSTED = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TaskListener listener;
    private HostedTask task;

    public FlexibleTaskView(Context context) {
        super(context);
    }

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    /** Starts the intent's activity as this view's task; returns the new task id. */
    public int startActivity(Intent intent, int userId) {
        release();
        ComponentName component = intent.getComponent();
        Intent launch = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(launch);
        String pkg = component != null ? component.getPackageName() : intent.getPackage();
        HostedTask hosted = new HostedTask(pkg, userId, NEXT_TASK_ID.getAndIncrement());
        synchronized (HOSTED) {
            HOSTED.add(hosted);
        }
        task = hosted;
        handler.post(() -> {
            if (listener != null && task == hosted) {
                listener.onTaskCreated(hosted.taskId, component);
            }
        });
        return hosted.taskId;
    }

    public int getTaskId() {
        return task != null ? task.taskId : -1;
    }

    /** Ends the hosted task; the only place where the listener hears that it vanished. */
    public void release() {
        HostedTask old = task;
        if (old == null) {
            return;
        }
        task = null;
        synchronized (HOSTED) {
            HOSTED.remove(old);
        }
        if (listener != null) {
            listener.onTaskVanished(old.taskId, old.packageName);
        }
    }

    /** The tasks that all task views host now. */
    public static List<HostedTask> getHostedTasks() {
        synchronized (HOSTED) {
            return new ArrayList<>(HOSTED);
        }
    }
}
