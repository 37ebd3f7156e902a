/*
 * Handles one-shot requests that arrive by intent. onCreate takes the request type from the
 * free-charge action or from the REQUEST_TYPE extra, falling back to ObteRoManager2's pending
 * bundle. It maps that type to a case and posts the matching work to the main looper, mostly after
 * 500 ms. The work can pin a home-screen widget through the launcher's favorites provider, show
 * the weather location-permission dialog, toggle the main switch, broadcast an exit, show a toast
 * or add the car widget. Dialog buttons route back through onPinResult, WeatherAgreeTask and
 * WeatherRefuseTask. Permission results and some resumes also end in finish, which suppresses the
 * close animation.
 */
package com.oplus.obteRo;

import androidx.core.content.res.ResourcesCompat;

import app.obtero.DensityUtils;
import app.obtero.ObteRoAppUtils;
import app.obtero.helper.WeatherHelper;
import app.valmera.ObteRoManager2;
import obtero.ObteRoTracker;
import display.DisplayUtils2;

import tracker.EventTracker;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.obteRo.provider.DeskCardWidget2By2Provider;
import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;
import com.oplus.obteRo.receiver.ObteRoReceiver;

import java.util.Objects;

import themes.ThemeStyles;

import dialogs.DialogStyles;
import dialogs.DialogViewIds;

import model.CardType;

public class EmptyTransparentActivity extends BaseActivity {
    /**
     * onCreate maps this intent action straight to TYPE_JUMP_FREE_CHARGE without reading any
     * extras; that type's value matches the "type_jump_free_charge" case, which adds the car
     * widget.
     */
    private static final String ACTION_JUMP_FREE_CHARGE = "com.oplus.obteRo.jump_free_charge";
    private static final String TAG = "obteRo_EmptyTransparentActivity";
    private static final String TYPE_JUMP_FREE_CHARGE = "type_jump_free_charge";

    /**
     * Alias of this activity, read by WeatherAgreeTask and WeatherRefuseTask to reach
     * EventTracker.
     */
    final Context context = this;

    /**
     * Asks ObteRoAppUtils to add the 4*2 car widget to the desktop, then finishes; in this class
     * it is reached only from the free-charge request.
     */
    private void addCarWidget() {
        ObteRoAppUtils.addCardWidgetToDesktop(this, "desktop_car_widget_4*2");
        finish();
    }

    /**
     * Hands requestAddWidget for the given provider class to ObteRoAppUtils' widget executor, so
     * the launcher provider call runs there instead of in the caller's stack.
     */
    private void addWidgetInBackground(final Class cls) {
        ObteRoAppUtils.getWidgetExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                EmptyTransparentActivity.this.requestAddWidget(cls);
            }
        });
    }

    /**
     * Starts the home screen in a new task; it is called right after the 2*2 widget request, so
     * the user ends up on the desktop.
     */
    private void goToHome(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void onPinNegativeClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Asks ObteRoAppUtils for two widget states and continues in onPinResult; because the dialog
     * cannot be cancelled, its only other exit is the negative button.
     */
    private void onPinPositiveClick(DialogInterface dialogInterface, int i) {
        ObteRoAppUtils.queryTwoWidgetStates(this, (alreadyAdded, otherAdded) -> onPinResult(alreadyAdded, otherAdded));
    }

    /**
     * Finishes first. If the widget is already added, it shows the pinSuccessToast text; otherwise
     * it requests the 2*2 widget and opens the home screen.
     */
    private void onPinResult(boolean alreadyAdded, boolean otherAdded) {
        finish();
        if (alreadyAdded) {
            Toast.makeText(this, getString(StringIds.pinSuccessToast), Toast.LENGTH_SHORT).show();
        } else {
            pinWidgetByType(1);
            goToHome(this.context);
        }
    }

    /**
     * Turns the main switch on, with the SETTING_PAGE card type, only when it reads 0, so a
     * repeated request leaves it unchanged; it finishes either way.
     */
    private void onSwitchModeClick() {
        if (ObteRoManager2.getInstance(getApplicationContext()).getMainSwitch() == 0) {
            ObteRoManager2.getInstance(getApplicationContext()).turnOnMainSwitch(CardType.SETTING_PAGE, null);
        }
        finish();
    }

    /**
     * Mirror of onSwitchModeClick: it turns the switch off only when it reads 1, then finishes. A
     * value other than 0 or 1 leaves the switch alone in both methods.
     */
    private void onSwitchOffClick() {
        if (ObteRoManager2.getInstance(getApplicationContext()).getMainSwitch() == 1) {
            ObteRoManager2.getInstance(getApplicationContext()).turnOffMainSwitch(CardType.SETTING_PAGE);
        }
        finish();
    }

    /**
     * Defers WeatherAgreeTask by 200 ms on the main looper and reports the agree click.
     * WeatherAgreeTask then records the choice and calls requestLocationPermission.
     */
    private void onWeatherAgreeClick(DialogInterface dialogInterface, int i) {
        new Handler(getMainLooper()).postDelayed(new WeatherAgreeTask(this), 200L);
        ObteRoTracker.getInstance().reportCardClick("click_weather_permission_agree");
    }

    /**
     * Reports the refuse click; after 200 ms WeatherRefuseTask stores the cancel flag and finishes
     * the activity.
     */
    private void onWeatherRefuseClick(DialogInterface dialogInterface, int i) {
        ObteRoTracker.getInstance().reportCardClick("click_weather_permission_refuse");
        new Handler(getMainLooper()).postDelayed(new WeatherRefuseTask(this), 200L);
    }

    /**
     * Type 1 marks the 2*2 provider as added by the app before queueing its request; any other
     * value queues the 4*2 provider. The only caller here passes 1.
     */
    private void pinWidgetByType(int type) {
        if (type == 1) {
            DeskCardWidget2By2Provider.markAddedByApp();
            addWidgetInBackground(DeskCardWidget2By2Provider.class);
        } else {
            addWidgetInBackground(DeskCardWidget4By2Provider.class);
        }
    }

    // Asks the launcher, through its favorites provider, to add the widget to the home screen.
    private void requestAddWidget(Class<?> cls) {
        // The launcher method takes the provider as "package/class", built from this app's package
        // and the given class name.
        ComponentName componentName = new ComponentName(getApplicationContext(), cls);
        Uri uri = Uri.parse("content://com.android.launcher.OplusFavoritesProvider");
        // With an unstable client, a provider crash shows up as an exception from call() instead
        // of taking this process down. A null client means the provider is absent, and then
        // nothing is requested or logged.
        ContentProviderClient client = getApplicationContext().getContentResolver().acquireUnstableContentProviderClient(uri);
        if (client == null) {
            return;
        }
        try {
            // Only the is_request_success flag of the reply is logged. A null reply or a thrown
            // exception does not stop the flow, and the finally block releases the client on every
            // path.
            Bundle result = client.call("requestAddWidget", componentName.getPackageName() + '/' + componentName.getClassName(), null);
            if (result != null) {
                Log.d(TAG, "call isSuccess=" + result.getBoolean("is_request_success"));
            }
        } catch (Exception e) {
            Log.w(TAG, "e=" + e);
        } finally {
            client.close();
        }
    }

    private void requestPinAppWidget() {
        Log.d(TAG, "requestPinAppWidget in app");
        showPinDialog();
    }

    /**
     * This runs 500 ms after onCreate, so the activity may already be finishing; the early return
     * avoids showing a dialog on a window that is going away.
     */
    private void showPinDialog() {
        if (isDestroyed() || isFinishing()) {
            Log.d(TAG, "destroyed or isFinishing");
            return;
        }
        // The dialog cannot be cancelled, so only its two buttons dismiss it. Both lead to finish,
        // the positive one through onPinResult once the widget states arrive.
        Dialog dialog = new COUIAlertDialogBuilder(this, DialogStyles.alertDialogTheme).setTitle(getResources().getString(StringIds.pinDialogTitle)).setIcon(ResourcesCompat.getDrawable(getResources(), DrawableIds.pinDialogIcon, null)).setMessage(getResources().getString(StringIds.pinDialogMessage)).setPositiveButton(getResources().getString(StringIds.pinPositiveButton), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                EmptyTransparentActivity.this.onPinPositiveClick(dialogInterface, i);
            }
        }).setNegativeButton(getResources().getString(StringIds.pinNegativeButton), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                EmptyTransparentActivity.this.onPinNegativeClick(dialogInterface, i);
            }
        }).setCanceledOnTouchOutside(false).setCancelable(false).show();
        // The decor view and its icon exist only after show(), so the icon is resized afterwards
        // to a 132 dp square.
        if (dialog.getWindow() != null) {
            ImageView imageView = dialog.getWindow().getDecorView().findViewById(DialogViewIds.icon);
            if (imageView != null) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = DensityUtils.dpToPx(this, 132);
                layoutParams.height = DensityUtils.dpToPx(this, 132);
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    private void showWeatherAuthDialog() {
        // Picks the dark or light theme from the current dark-mode state before building, so the
        // dialog's theme follows the system setting rather than the activity theme.
        Context themedContext = COUIAlertDialogBuilder.createThemedContext(this, DisplayUtils2.isDarkModeEnabled(this) ? ThemeStyles.dark : ThemeStyles.light, DialogStyles.alertDialogTheme);
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(themedContext);
        builder.setTitle(getString(StringIds.weatherAuthTitle));
        builder.setMessage(getString(StringIds.weatherAuthMessage));
        builder.setPositiveButton(getString(StringIds.weatherAuthPositive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EmptyTransparentActivity.this.onWeatherAgreeClick(dialogInterface, i);
            }
        }, false);
        builder.setNegativeButton(getString(StringIds.weatherAuthNegative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EmptyTransparentActivity.this.onWeatherRefuseClick(dialogInterface, i);
            }
        });
        // The dialog can close only through its buttons: agree leads to the permission request and
        // refuse leads to finish.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        // The lifecycle is checked after building and before showing, since this runs 500 ms after
        // onCreate. The showed flag is stored only when the dialog is actually shown.
        if (isDestroyed() || isFinishing()) {
            Log.d(TAG, "destroyed or isFinishing");
        } else {
            builder.show();
            EventTracker.getInstance(this.context).putBoolean("weather_auth_dialog_showed", true);
        }
    }

    /**
     * Finishes at once if weather is already authorized. If no rationale is due (the first
     * request, or the user chose not to be asked again), it requests coarse location with request
     * code 100, and onRequestPermissionsResult then finishes. If a rationale is due, it opens
     * permission settings without finishing here.
     */
    final void requestLocationPermission() {
        if (!WeatherHelper.isWeatherAuthorized(this.context)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 100);
                return;
            } else {
                WeatherHelper.jumpToPermissionSettings(this.context);
                return;
            }
        }
        finish();
    }

    /**
     * Disables the exit animation on every finish path; onCreate does the same for the entry, so
     * the activity opens and closes with no transition.
     */
    @Override
    public void finish() {
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        String extraType;
        String requestType;
        // Suppresses the entry animation before anything else runs.
        overridePendingTransition(0, 0);
        Log.d(TAG, "onCreate");
        super.onCreate(bundle);
        // The free-charge action takes priority over any REQUEST_TYPE extra.
        if (ACTION_JUMP_FREE_CHARGE.equals(getIntent().getAction())) {
            Log.d(TAG, "get from TYPE_JUMP_FREE_CHARGE ");
            requestType = TYPE_JUMP_FREE_CHARGE;
        } else {
            // When started without REQUEST_TYPE, the extras parked in ObteRoManager2.pendingBundle
            // are merged into this intent and the field is cleared, so each parked bundle is used
            // by at most one launch.
            if (!getIntent().hasExtra("REQUEST_TYPE") && ObteRoManager2.getInstance(this).pendingBundle != null) {
                Bundle quickSkipBundle = ObteRoManager2.getInstance(this).pendingBundle;
                getIntent().putExtras(quickSkipBundle);
                Log.d(TAG, "get from QuickSkipBundle " + quickSkipBundle);
                ObteRoManager2.getInstance(this).pendingBundle = null;
            }
            // A malformed extra is logged and treated as missing; a missing type then makes
            // requireNonNull throw NullPointerException out of onCreate.
            try {
                extraType = getIntent().getStringExtra("REQUEST_TYPE");
            } catch (Exception e) {
                Log.e(TAG, "get extra type failed");
                extraType = null;
            }
            Objects.requireNonNull(extraType);
            requestType = extraType;
        }
        // 65535 stands for no known type and falls to the default branch, which finishes at once.
        // For example, "switchOff" maps to 5, which posts onSwitchOffClick with no delay.
        char typeIndex = 65535;
        switch (requestType) {
            case "CARD_RECOMMEND_DIALOG":
                typeIndex = 7;
                break;
            case "NOTIFICATION_EXIT":
                typeIndex = 0;
                break;
            case "REQUEST_APP_WIDGET":
                typeIndex = 1;
                break;
            case "SHOW_WEATHER_AUTH_DIALOG":
                typeIndex = 2;
                break;
            case "TYPE_SHOW_TOAST":
                typeIndex = 3;
                break;
            case "switchMode":
                typeIndex = 4;
                break;
            case "switchOff":
                typeIndex = 5;
                break;
            case "type_jump_free_charge":
                typeIndex = 6;
                break;
        }
        switch (typeIndex) {
            case 0:
                // Explicit broadcast to ObteRoReceiver; the activity stays up 500 ms longer
                // before finishing.
                Intent intent = new Intent(this.context, ObteRoReceiver.class);
                intent.setAction("com.oplus.ACTION_EXIT_RIDER_MODE");
                sendBroadcast(intent);
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        EmptyTransparentActivity.this.finish();
                    }
                }, 500L);
                break;
            // The pin dialog is posted 500 ms out, and showPinDialog checks the lifecycle again
            // before showing it.
            case 1:
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        EmptyTransparentActivity.this.requestPinAppWidget();
                    }
                }, 500L);
                break;
            case 2:
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        EmptyTransparentActivity.this.showWeatherAuthDialog();
                    }
                }, 500L);
                break;
            // Shows the caller's arg_toast_msg text with Toast.LENGTH_LONG and finishes after 500
            // ms; the toast stays on screen after the activity is gone.
            case 3:
                Toast.makeText(this, getIntent().getStringExtra("arg_toast_msg"), Toast.LENGTH_LONG).show();
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        EmptyTransparentActivity.this.finish();
                    }
                }, 500L);
                break;
            // Switch requests run on the next main-loop turn with no delay and finish inside their
            // handlers.
            case 4:
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        EmptyTransparentActivity.this.onSwitchModeClick();
                    }
                });
                break;
            case 5:
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        EmptyTransparentActivity.this.onSwitchOffClick();
                    }
                });
                break;
            case 6:
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        EmptyTransparentActivity.this.addCarWidget();
                    }
                }, 500L);
                break;
            // The card-recommend request only waits 500 ms and then finishes.
            case 7:
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        EmptyTransparentActivity.this.finish();
                    }
                }, 500L);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every result, granted or denied, is passed to WeatherHelper and then the activity finishes;
     * requestCode 100 is the one sent by requestLocationPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, int deviceId) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, deviceId);
        WeatherHelper.onPermissionResult(this.context, requestCode, grantResults);
        finish();
    }

    /**
     * Runs on every resume, including the first one after onCreate. When WeatherHelper reports its
     * first-show state, it clears the jump flag, sets the weather warning from the current
     * authorization, refreshes the 4*2 widget and finishes after 200 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (WeatherHelper.isFirstShowPermissionDialog(this.context)) {
            WeatherHelper.updateJumpPermission(this.context, Boolean.FALSE);
            WeatherHelper.toggleWeatherWarn(this.context, WeatherHelper.isWeatherAuthorized(getBaseContext()));
            DeskCardWidget4By2Provider.refreshWidget(this.context.getApplicationContext(), Boolean.FALSE);
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    EmptyTransparentActivity.this.finish();
                }
            }, 200L);
        }
    }
}
