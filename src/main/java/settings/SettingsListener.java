/*
 * Stateless dispatcher keyed on the method name; arg is never read. Each branch builds a fresh
 * Bundle answer from the managers' singletons, and an unknown method answers null. Only the
 * context is kept, so one instance can serve every call.
 */
package settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.brivirel.features.channel.ChannelListener;

import java.util.ArrayList;

import app.valmera.ObteRoManager;
import app.valmera.ObteRoManager2;
import model.CardType;
import store.AppListStore;
import tracker.EventTracker;

/**
 * Answers the quick-app cards over the channel that ObteRoApplication.initRuntime opens:
 * "get_card_data" gives what AppListStore holds for the cards; "set_main_switch" (extras "state"
 * 1/0 and "from", a CardType name, default DESKTOP_QUICK_APP_CARD_4_BY_2) turns riding mode on or
 * off and answers "result" and the "status" that ObteRoManager2 recorded; "update_running_apps"
 * (extras "apps", a string list) hands the cards now running to ObteRoManager, which the desk
 * widgets show.
 */
public class SettingsListener implements ChannelListener {
    private static final String TAG = "obteRo_SettingsListener";
    private final Context context;

    public SettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public Bundle onCall(String method, String arg, Bundle extras) {
        Log.d(TAG, "onCall " + method);
        if ("get_card_data".equals(method)) {
            return AppListStore.snapshot(this.context);
        }
        if ("set_main_switch".equals(method)) {
            // Missing extras act as an empty bundle, so the defaults apply: no state means turn
            // on, no from means the 4 by 2 card.
            Bundle args = extras != null ? extras : new Bundle();
            String from = args.getString("from", CardType.DESKTOP_QUICK_APP_CARD_4_BY_2.name());
            // valueOf throws IllegalArgumentException for a name that is no CardType constant, and
            // the exception leaves onCall with no answer.
            CardType cardType = CardType.valueOf(from);
            ObteRoManager2 manager = ObteRoManager2.getInstance(this.context);
            Bundle answer = new Bundle();
            if (args.getInt("state", 1) == 1) {
                answer.putBoolean("result", manager.turnOnMainSwitch(cardType, null));
                // Read after turnOnMainSwitch returns, so it reflects this attempt.
                answer.putInt("status", EventTracker.getInstance(this.context).getInt("turn_on_abnormal_status", -1));
            } else {
                manager.turnOffMainSwitch(cardType);
                // Turning off always answers true; only the status carries the outcome.
                answer.putBoolean("result", true);
                answer.putInt("status", EventTracker.getInstance(this.context).getInt("turn_off_abnormal_status", -1));
            }
            return answer;
        }
        if ("update_running_apps".equals(method)) {
            ArrayList<String> apps = extras != null ? extras.getStringArrayList("apps") : null;
            // ObteRoManager always gets a non-null list; missing extras or a missing key give an
            // empty one.
            ObteRoManager.getInstance(this.context).updateAppList(apps != null ? apps : new ArrayList<>());
            Bundle answer = new Bundle();
            answer.putBoolean("result", true);
            return answer;
        }
        return null;
    }
}
