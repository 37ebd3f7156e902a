/*
 * Gives the desk card its checks and entries. The home-screen test asks the launcher directly,
 * using the card's component name, and getDialogMessage picks its text from that answer, so any
 * failure of the test yields the not-on-home text.
 */
package V2;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.oplus.obteRo.DeskCardWidgetProvider;
import com.oplus.obteRo.R;
import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;

import app.obtero.ObteRoAppUtils;

/**
 * The desk card's checks and entries. Most hand on to ObteRoAppUtils, which the other cards use
 * for the same things.
 */
public abstract class CardHelper {
    /**
     * The unstable client keeps this process alive if the launcher's process dies during the call.
     */
    private static final Uri LAUNCHER_FAVORITES = Uri.parse("content://com.android.launcher.OplusFavoritesProvider");

    /** The charge entry opens the member app's charge page only when the member app is installed. */
    public static boolean isMemberAppInstalled(Context context) {
        return ObteRoAppUtils.isMemberAppInstalled(context);
    }

    public static void openChargePage(Context context) {
        ObteRoAppUtils.openChargePage(context);
    }

    public static void openWeather(Context context) {
        ObteRoAppUtils.openWeather(context);
    }

    /** The charge and weather entries exist only on supported devices. */
    public static boolean isSupportedDevice() {
        return ObteRoAppUtils.isSupportedDevice();
    }

    public static boolean isThrottled(String key) {
        return ObteRoAppUtils.isThrottled(key);
    }

    public static int dpToPx(Context context, int dp) {
        return ObteRoAppUtils.dpToPx(context, dp);
    }

    /** Asks the launcher's favourites provider whether a desk card is on the home screen. */
    public static boolean hasWidgetCard(Context context) {
        ComponentName card = new ComponentName(context, DeskCardWidgetProvider.class);
        // Try-with-resources closes the client on every path. A null client means no such
        // provider, and that falls through to false.
        try (ContentProviderClient launcher = context.getContentResolver().acquireUnstableContentProviderClient(LAUNCHER_FAVORITES)) {
            if (launcher != null) {
                Bundle bundle = launcher.call("isWidgetAddedInLauncher", card.flattenToString(), null);
                // A missing bundle or a missing key reads as not added, since getBoolean defaults
                // to false.
                return bundle != null && bundle.getBoolean("widget_is_added");
            }
        } catch (Exception e) {
            // Any failure of the remote call is only logged and is then answered as false.
            Log.w("rider_mode_widget", "e=" + e);
        }
        return false;
    }

    /** Redraws the home-screen cards from the current state once a card dialog is gone. */
    public static void updateDeskCards(Context context) {
        // Both card sizes are refreshed, and each provider gets the application context rather
        // than the caller's.
        DeskCardWidgetProvider.updateDeskCard(context.getApplicationContext());
        DeskCardWidget4By2Provider.refreshWidget(context.getApplicationContext(), false);
    }

    /** Where the user finds the desk card after leaving: on the home screen, or to be added there. */
    public static String getDialogMessage(Context context) {
        // Each call makes one cross-process query to the launcher before the text is chosen.
        return context.getString(hasWidgetCard(context) ? R.string.dialog_card_on_home : R.string.dialog_card_not_on_home);
    }
}
