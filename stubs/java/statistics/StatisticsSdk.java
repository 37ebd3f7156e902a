// Stand-in for the vendor statistics SDK (not served by any registry): it writes the events it is
// given to the log instead of uploading them.
package statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class StatisticsSdk {
    private static final String TAG = "StatisticsSdk";
    private static volatile StatisticsConfig config;

    private StatisticsSdk() {
    }

    public static void init(Context context, StatisticsConfig statisticsConfig) {
        config = statisticsConfig;
    }

    public static void onEvent(Context context, String eventId, String eventName, Map<String, String> params) {
        Log.d(TAG, (config == null ? "onEvent before init " : "onEvent ") + eventId + "," + eventName + "," + params);
    }
}
