/*
 * Builds and posts one notification on demand and keeps no state between calls. Each call
 * registers the channel, wraps an intent for RiderSettingActivity in an immutable pending intent,
 * builds the notification and notifies under a fixed id. The class is abstract and holds only
 * static members, so it is never instantiated.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.oplus.obteRo.R;
import com.oplus.obteRo.RiderSettingActivity;

/**
 * Posts the notification that recommends rider mode to a user who often opens delivery apps.
 * Its tap opens the rider mode screen with the recommend entry action.
 */
public abstract class RecommendNotifier {
    private static final String TAG = "obteRo_RecommendNotifier";
    private static final String CHANNEL_ID = "rider_mode_recommend_channel";
    /**
     * Serves as both the notification id and the pending intent's request code; reusing it makes a
     * new post replace the shown one instead of adding a second.
     */
    private static final int NOTIFICATION_ID = 10002;

    public static void show(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Without the service nothing is posted and the call returns quietly after logging.
        if (notificationManager == null) {
            Log.e(TAG, "no notification manager");
            return;
        }
        // Creating a channel whose id already exists makes no second channel, so this runs on
        // every call; the user's settings for the channel are kept.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.recommend_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        Intent intent = new Intent(context, RiderSettingActivity.class);
        intent.setAction("com.oplus.obteRo.action.CALL_FROM_RIDER_MODE_RECOMMEND");
        // Needed because the context may not be an activity, and starting an activity from outside
        // one requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // UPDATE_CURRENT makes an existing pending intent with the same request code take this
        // intent's contents; IMMUTABLE stops the receiver from filling in or changing it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.recommend_notification_icon)
                .setContentTitle(context.getString(R.string.recommend_notification_title))
                .setContentText(context.getString(R.string.recommend_notification_content))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        Log.d(TAG, "recommend notification posted");
    }
}
