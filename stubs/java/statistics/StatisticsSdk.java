// Stand-in for the vendor statistics SDK (not served by any registry): it records the events it is
// given in memory (and in the log) instead of uploading them, so tests can read them back.
package statistics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatisticsSdk {
    private static final String TAG = "StatisticsSdk";
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static volatile StatisticsConfig config;

    private StatisticsSdk() {
    }

    public static void init(Context context, StatisticsConfig statisticsConfig) {
        config = statisticsConfig;
    }

    public static void onEvent(Context context, String eventId, String eventName, Map<String, String> params) {
        Event event = new Event(eventId, eventName, params == null ? new HashMap<>() : new HashMap<>(params));
        EVENTS.add(event);
        Log.d(TAG, (config == null ? "onEvent before init " : "onEvent ") + event);
    }

    /** The events recorded so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearEvents() {
        EVENTS.clear();
    }

    public static final class Event {
        public final String eventId;
        public final String eventName;
        public final Map<String, String> params;

        Event(String eventId, String eventName, Map<String, String> params) {
            this.eventId = eventId;
            this.eventName = eventName;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return eventId + "," + eventName + "," + params;
        }
    }
}
