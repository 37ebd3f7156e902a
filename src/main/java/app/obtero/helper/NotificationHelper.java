/*
 * Builds the persistent notification shown while rider mode is on, and checks or opens the app's
 * notification permission. createRiderNotification first makes sure the low-importance channel
 * exists, then attaches two PendingIntents: tapping the body opens RiderSettingActivity, and the
 * single action button broadcasts the exit action to ObteRoReceiver. isNotificationAccessEnabled
 * reads the post-notification app op through reflection, and openNotificationSettings sends the
 * user to the system page where that permission can be changed.
 */
package app.obtero.helper;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.oplus.obteRo.DrawableRes;
import com.oplus.obteRo.RiderSettingActivity;
import com.oplus.obteRo.StringIds;
import com.oplus.obteRo.receiver.ObteRoReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class NotificationHelper {
    /**
     * Called on every build; the platform accepts re-creating an existing channel id and updates
     * its name and description, so the texts follow the current resources.
     */
    private static void createNotificationChannel(Context context) {
        String channelName = context.getResources().getString(StringIds.notification_channel_name);
        String channelDescription = context.getResources().getString(StringIds.notification_channel_description);
        // This id must match the one given to the builder below, or the notification would target
        // a channel that was never created.
        NotificationChannel channel = new NotificationChannel("rider_mode_channel_new", channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(channelDescription);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static Notification createRiderNotification(Context context) {
        Log.i("obteRo_NotificationHelper", "create notification");
        createNotificationChannel(context);
        Intent exitModeIntent = new Intent(context, ObteRoReceiver.class);
        exitModeIntent.setAction("com.oplus.ACTION_EXIT_RIDER_MODE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, exitModeIntent, 201326592);

        Intent halfScreenIntent = new Intent(context, RiderSettingActivity.class);
        halfScreenIntent.setAction("com.oplus.obteRo.action.NOTIFICAITON");
        PendingIntent pendingIntentHalfScreen = PendingIntent.getActivity(context, 0, halfScreenIntent, 201326592);

        // Ongoing and not auto-cancelled so the user cannot swipe it away or clear it by tapping;
        // VISIBILITY_SECRET keeps it off the secure lock screen.
        NotificationCompat.Builder riderBuilder = new NotificationCompat.Builder(context, "rider_mode_channel_new").setSmallIcon(DrawableRes.notificationIcon).setContentTitle(context.getResources().getString(StringIds.notification_title)).setContentText(context.getResources().getString(StringIds.notification_content)).setContentIntent(pendingIntentHalfScreen).setPriority(NotificationCompat.PRIORITY_DEFAULT).addAction(DrawableRes.notificationIcon, context.getString(StringIds.exit_rider_mode), pendingIntent).setVisibility(NotificationCompat.VISIBILITY_SECRET).setAutoCancel(false).setOngoing(true);
        return riderBuilder.build();
    }

    public static boolean isNotificationAccessEnabled(Context context) {
        // Stays false unless the reflective call succeeds and returns 0, the app-op allowed mode;
        // any reflection failure is logged and reported as not enabled.
        boolean isOpened = Boolean.FALSE;
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        int uid = appInfo.uid;
        try {
            // Both the int-op overload of checkOpNoThrow and the OP_POST_NOTIFICATION constant are
            // looked up by name at runtime; the constant is static, hence get(null).
            Class<?> appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsManagerClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object[] args = new Object[3];

            Field opPostNotificationField = appOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");
            args[0] = opPostNotificationField.get(null);
            args[1] = uid;
            args[2] = context.getPackageName();
            isOpened = ((Integer) checkOpNoThrowMethod.invoke(ops, args)) == 0;
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | IllegalAccessException |
                 InvocationTargetException e) {
            e.printStackTrace();
        }
        Log.d("obteRo_NotificationHelper", "get notification access : " + isOpened);
        return isOpened;
    }

    /**
     * The intent carries no FLAG_ACTIVITY_NEW_TASK, so callers need an Activity context to start
     * it.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        context.startActivity(intent);
    }
}
