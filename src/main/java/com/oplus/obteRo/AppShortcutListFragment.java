/*
 * Builds a preference screen listing supported apps, each row with an icon, a title and a button
 * that opens the app if it is installed or its store page if not. onCreatePreferences parses each
 * supported-app entry, caches its install state in appStates and uses the package name as the row
 * key. onResume posts refreshInstallStates to a background HandlerThread, which rechecks every
 * package and hands back to the UI thread so updateButtonStates can relabel the rows. onPause,
 * onDestroyView and onDestroy stop that thread, and the destroyed flag plus isAdded checks stop
 * late work from touching a detached fragment.
 */
package com.oplus.obteRo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUIButtonPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUIPreferenceFragment;

import app.obtero.helper.SupportAppHelper;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import tracker.EventTracker;
import ui.ColorUtil;

import java.util.HashMap;
import java.util.Map;

public class AppShortcutListFragment extends COUIPreferenceFragment {

    private String rootKey;

    /**
     * Bound to handlerThread's looper; startRefreshThread creates both together and
     * stopRefreshThread nulls both.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Maps package name to its last known install state: filled in onCreatePreferences, rewritten
     * on the refresh thread, and read by the click listeners and updateButtonStates.
     */
    private Map<String, Boolean> appStates = new HashMap<>();
    /**
     * Set on the main thread in onDestroy and read from the refresh thread, hence volatile so that
     * thread sees the write.
     */
    private volatile boolean destroyed = false;

    @Override
    public String getTitle() {
        return getString(StringIds.supportAppTitle);
    }

    /**
     * Drops pending refresh posts, lets the looper quit after work already due, then waits up to
     * one second for the thread to end; a second call does nothing because each branch nulls its
     * field.
     */
    private void stopRefreshThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
            try {
                handlerThread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for callers further up; the thread reference is
                // cleared either way.
                Thread.currentThread().interrupt();
            }
            handlerThread = null;
        }
    }

    /**
     * Scales by display density and rounds to nearest, e.g. 32 dp at density 2.75 gives 88 px.
     */
    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Decodes the resource as a bitmap and rescales it with filtering to a 32 dp square, so every
     * row icon has the same size.
     */
    private Drawable createScaledIcon(Context context, int drawableId) {
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        int width = dpToPx(context, 32);
        int height = dpToPx(context, 32);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
        return new BitmapDrawable(context.getResources(), scaledBitmap);
    }

    /**
     * Resolves a drawable id by name in this app's package; getIdentifier returns 0 when no
     * resource has that name.
     */
    private int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * Starts a new thread only when none exists or the last one has ended, so repeated calls reuse
     * one running thread.
     */
    private void startRefreshThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("refreshThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    @Override
    public void onDestroy() {
        // Set before the thread is stopped so a refresh still running bails out at its next check.
        destroyed = true;
        stopRefreshThread();
        if (getContext() != null) {
            // Pairs with the value 1 written in onCreatePreferences, marking the screen as closed.
            EventTracker.getInstance(getContext()).putInt("support_app_fragment_state", 0);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopRefreshThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on every pause; onResume restarts it and posts a new refresh, so states are
        // rechecked whenever the user returns, e.g. after installing from the store.
        stopRefreshThread();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Without a context there are no resources or package checks, so the screen is left empty.
        if (getContext() == null) {
            return;
        }

        EventTracker.getInstance(getContext()).putInt("support_app_fragment_state", 1);

        setPreferencesFromResource(XmlIds.supportAppPreferences, rootKey);

        this.rootKey = rootKey;

        COUIPreferenceCategory preferenceCategory = (COUIPreferenceCategory) findPreference("preferenceCategory");
        String[] supportApps = SupportAppHelper.getSupportApps(getContext());

        for (String appInfo : supportApps) {
            // Each entry is split as name,package,drawable-name; e.g.
            // "Maps,com.example.maps,ic_maps" gives title Maps, key com.example.maps and icon
            // ic_maps.
            String[] info = appInfo.split(",");
            String appName = info[0];
            String packageName = info[1];
            String appIcon = info[2];

            MyCOUIButtonPreference appPref = new MyCOUIButtonPreference(getContext());

            int drawableId = getDrawableId(getContext(), appIcon);
            Drawable scaledIcon = createScaledIcon(getContext(), drawableId);
            appPref.setIcon(scaledIcon); // Set the app icon
            appPref.setTitle(appName);
            appPref.setIconSpaceReserved(true);

            boolean isInstalled = AppInfoUtils.isAppInstalled(getContext(), packageName, null);
            // Cached so both click paths decide without querying the package manager again.
            appStates.put(packageName, isInstalled);

            if (isInstalled) {
                appPref.setText(getString(StringIds.openText));
                appPref.setTextColor(ColorUtil.getAttrColor(getContext(), AttrIds.openTextColor, 2));
                appPref.setDrawableColor(ColorUtil.getAttrColor(getContext(), AttrIds.openButtonColor, 2));
            } else {
                appPref.setText(getString(StringIds.installText));
                appPref.setTextColor(ColorUtil.getAttrColor(getContext(), AttrIds.installTextColor, 2));
                appPref.setDrawableColor(ColorUtil.getAttrColor(getContext(), AttrIds.installButtonColor, 2));
            }
            // Using the package name as key lets updateButtonStates find this row again through
            // findPreference.
            appPref.setKey(packageName);
            appPref.setClickListener(new COUIButtonPreference.OnButtonClickListener() {
                @Override
                public void onButtonClick() {
                    // Ignores taps that arrive after the fragment is destroyed or detached;
                    // otherwise the cached state picks launch or store.
                    if (destroyed || !isAdded() || getContext() == null) {
                        return;
                    }
                    boolean isAppInstalled = appStates.get(packageName);
                    if (isAppInstalled) {
                        launchApp(getContext(), packageName);
                    } else {
                        openMarketPage(getContext(), packageName);
                    }
                }
            });

            // Row taps mirror the button; returning true marks the click handled, false leaves it
            // to default handling once the fragment is gone.
            appPref.setOnPreferenceClickListener((Preference preference) -> {
                if (destroyed || !isAdded() || getContext() == null) {
                    return false;
                }
                boolean isAppInstalled = appStates.get(packageName);
                if (isAppInstalled) {
                    launchApp(getContext(), packageName);
                } else {
                    openMarketPage(getContext(), packageName);
                }
                return true;
            });
            preferenceCategory.addPreference(appPref);
        }

        // The thread starts here, but the first refresh is only posted from onResume.
        startRefreshThread();
    }

    private void launchApp(Context context, String packageName) {
        // Null when the package has no launchable activity, in which case the tap does nothing.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

    private void openMarketPage(Context context, String packageName) {
        String marketUrl = "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on the device: the tap opens nothing.
        }
    }

    /**
     * Runs on the refresh thread: requeries each cached package, then hops to the UI thread,
     * because preference rows may only be changed there.
     */
    private void refreshInstallStates() {
        // Skip when the fragment is destroyed or detached
        if (destroyed || !isAdded() || getContext() == null) {
            return;
        }

        // Only existing keys are rewritten, so putting while iterating the key set leaves the
        // map's structure unchanged.
        for (String packageName : appStates.keySet()) {
            // Check again at loop start to avoid updates after fragment destruction
            if (destroyed || !isAdded() || getContext() == null) {
                return;
            }
            boolean isInstalled = AppInfoUtils.isAppInstalled(getContext(), packageName, null);
            appStates.put(packageName, isInstalled);
        }

        // getActivity is checked as well, since runOnUiThread is called on it.
        if (destroyed || !isAdded() || getContext() == null || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> updateButtonStates());
    }

    /**
     * Applies the cached states to the rows on the UI thread, using the same label and colour
     * pairs as onCreatePreferences.
     */
    private void updateButtonStates() {
        if (destroyed || !isAdded() || getContext() == null) {
            return;
        }
        for (Map.Entry<String, Boolean> entry : appStates.entrySet()) {
            String packageName = entry.getKey();
            boolean isInstalled = entry.getValue();
            MyCOUIButtonPreference appPref = (MyCOUIButtonPreference) findPreference(packageName);
            // Skips any package whose row is no longer in the hierarchy.
            if (appPref == null) {
                continue;
            }

            if (isInstalled) {
                appPref.setText(getString(StringIds.openText));
                appPref.setTextColor(ColorUtil.getAttrColor(getContext(), AttrIds.openTextColor, 2));
                appPref.setDrawableColor(ColorUtil.getAttrColor(getContext(), AttrIds.openButtonColor, 2));
            } else {
                appPref.setText(getString(StringIds.installText));
                appPref.setTextColor(ColorUtil.getAttrColor(getContext(), AttrIds.installTextColor, 2));
                appPref.setDrawableColor(ColorUtil.getAttrColor(getContext(), AttrIds.installButtonColor, 2));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause may have stopped the thread, so it is restarted before the refresh is posted.
        startRefreshThread();
        if (handler != null) {
            handler.post(() -> refreshInstallStates());
        }
    }
}
