/*
 * Manages weather warnings shown on the desk card widgets. It subscribes to a weather alert
 * client, turns the first alert into a "city｜title" message, persists it with its timestamp
 * through EventTracker and refreshes both widget providers. Static fields hold the service, the
 * alert client, the time-change receiver and an in-memory copy of the message, shared by every
 * caller. toggleWeatherWarn is the on/off entry point: on creates the client once and requests
 * alerts, off releases the service and unregisters the receiver.
 */
package app.obtero.helper;

import app.obtero.ObteRoAppUtils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.oplus.obteRo.DeskCardWidgetProvider;
import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;
import com.oplus.obteRo.worker.WeatherWarnDismissWork;
import com.oplus.weatherservicesdk.api.IWeatherAlert;
import com.oplus.weatherservicesdk.api.IWeatherNotify;
import com.oplus.weatherservicesdk.api.WeatherServiceApi;
import com.oplus.weatherservicesdk.data.Weather;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tracker.EventTracker;
import store.AppListStore;
import appcontext.AppContextHolder;

public abstract class WeatherHelper {
    /**
     * Set by initWeatherWarnClient and cleared by releaseWeatherClient; requestWeatherAlert
     * dereferences it, so it must run only after initialisation.
     */
    private static IWeatherAlert weatherAlertClient;
    private static WeatherServiceApi weatherServiceApi;
    private static BroadcastReceiver timeChangeReceiver;
    /**
     * In-memory copy of the last shown message; getWeatherWarnMsg refills it from storage when it
     * is empty.
     */
    private static String weatherWarnMsg;

    static String getCachedWarnMsg() {
        return weatherWarnMsg;
    }

    /**
     * 注册时间广播
     */
    public static void registerTimeChangeReceiver(Context context) {
        if (!ObteRoAppUtils.isSupportedDevice()) {
            return;
        }
        // Registered at most once; the field serves as the registered flag and is cleared both by
        // the receiver itself and by unregisterTimeChangeReceiver.
        if (timeChangeReceiver == null) {
            Log.i("rider_mode_weather_helper", "register time change broadcast");
            timeChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // ACTION_TIME_TICK arrives about once a minute, so the warning is dismissed
                    // within roughly a minute after its ten-minute window ends; clock and time
                    // zone changes run the same check at once.
                    if (!isWithinWarningWindow()) {
                        Log.i("rider_mode_weather_helper", "broadcast time over， dismiss weather warning");
                        DeskCardWidget4By2Provider.refreshWidget(context, Boolean.FALSE);
                        DeskCardWidgetProvider.updateDeskCard(context);
                        context.unregisterReceiver(this);
                        timeChangeReceiver = null;
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            // Registered on the application context so it outlives the calling component.
            context.getApplicationContext().registerReceiver(timeChangeReceiver, filter);
        }
    }

    public static boolean isWithinWarningWindow() {
        // A missing timestamp reads as 0, which makes the elapsed time huge and the window closed.
        long saveTime = EventTracker.getInstance(AppContextHolder.getContext()).getLong("weather_warning_time", 0);
        // 先用当前时间 - 存储的时间
        long countdown = System.currentTimeMillis() - saveTime;
        // A warning saved 3 minutes ago gives 180000 ms elapsed, inside the 600000 ms window, and
        // logs 420000 ms remaining; a saved time in the future, as after the clock moves back,
        // gives a negative value and also closes the window.
        if (countdown < 0 || countdown >= 10 * 60 * 1000) {
            return false;
        }
        // 之后用存储的时间 - 当前时间+ 10分钟
        Log.d("rider_mode_weather_helper", "Countdown time " + (10 * 60 * 1000 - countdown) + ",  save Time " + saveTime);
        return true;
    }

    public static String getWeatherWarnMsg() {
        // While the cache is empty, each call reads storage again, so a message never stored is
        // looked up every time.
        if (TextUtils.isEmpty(weatherWarnMsg)) {
            weatherWarnMsg = EventTracker.getInstance(AppContextHolder.getContext()).getString("weather_warning_msg");
        }
        Log.d("rider_mode_weather_helper", "getWeatherWarnMsg: " + weatherWarnMsg);
        return weatherWarnMsg;
    }

    /**
     * 请求权限结果回调
     */
    public static void onPermissionResult(Context context, int requestCode, int[] grantResults) {
        // Only request code 100 is handled; the first-permission flag is set even when
        // grantResults is empty, and then nothing is toggled.
        if (requestCode == 100) {
            markFirstPermissionShown(context);
            // Each result toggles the warning in turn, so with several results the last one
            // decides whether the client ends up running or released.
            for (int grantResult : grantResults) {
                boolean granted = grantResult == PackageManager.PERMISSION_GRANTED;
                toggleWeatherWarn(context, granted);
                DeskCardWidget4By2Provider.refreshWidget(context, Boolean.FALSE);
                DeskCardWidgetProvider.updateDeskCard(context);
            }
        }
    }

    /**
     * 初始化天气客户端
     */
    public static void initWeatherWarnClient(Context context) {
        // Later calls return here until releaseWeatherClient clears the client.
        if (weatherAlertClient != null) {
            return;
        }
        Log.d("rider_mode_weather_helper", "initWeatherWarnClient");
        weatherServiceApi = new WeatherServiceApi(context);
        // Each change the service notifies triggers a fresh requestWeatherAlert with the context
        // captured here.
        weatherAlertClient = weatherServiceApi.weatherAlertClient(new IWeatherNotify() {
            @Override
            public void onChanged() {
                Log.d("rider_mode_weather_helper", "weatherAlertClient onchanged");
                requestWeatherAlert(context);
            }
        });
        // 调用获取触发预警等级方法，获取警报等级值。
        int type = weatherAlertClient.updateWeatherAlert();
        Log.d("rider_mode_weather_helper", "initWeatherWarnClient now level:" + type);
    }

    /**
     * 判断是否第一次跳转权限设置页面
     */
    public static boolean isFirstShowPermissionDialog(Context context) {
        boolean condition = false;
        // Reads jump_permission, which jumpToPermissionSettings sets to true and
        // updateJumpPermission overwrites; it is false until either has run.
        condition = EventTracker.getInstance(context).getBoolean("jump_permission", false);
        Log.d("rider_mode_weather_helper", "isFirstShowPermissionDialog : " + condition);
        return condition;
    }

    public static boolean isWeatherAuthorized(Context context) {
        boolean isWeatherAuthorized = false;
        boolean isWeatherPermGranted = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Both the coarse location permission and the stored agreement flag are required; either
        // one alone reports unauthorized.
        isWeatherAuthorized = isWeatherPermGranted && EventTracker.getInstance(context).getFlag("weather_auth_dialog_agreed");
        Log.d("rider_mode_weather_helper", "isWeatherAuthorization : " + isWeatherAuthorized);
        return isWeatherAuthorized;
    }

    /**
     * 跳转到应用权限设置页面
     */
    public static void jumpToPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the details page of the module package from ObteRoAppUtils, which is not
        // necessarily the caller's own package.
        intent.setData(Uri.parse("package:" + ObteRoAppUtils.getModulePackageName()));
        Bundle bundle = new Bundle();
        ArrayList<String> permissionList = new ArrayList<String>();
        permissionList.add(Manifest.permission_group.LOCATION);
        bundle.putStringArrayList("permissionList", permissionList);
        intent.putExtras(bundle);
        intent.putExtra("isGetPermission", true);
        // Written before the activity starts, so the flag stays set even if starting the page
        // throws.
        EventTracker.getInstance(context).putBoolean("jump_permission", true);
        context.startActivity(intent);
    }

    /**
     * 开关关闭时释放客户端
     */
    public static void releaseWeatherClient() {
        if (weatherServiceApi != null) {
            // 资源回收
            weatherServiceApi.release();
            weatherServiceApi = null;
        }
        // Dropped with the service, so that turning the warning on again makes a new client.
        weatherAlertClient = null;
    }

    /**
     * 主动请求天气预警接口
     */
    public static void requestWeatherAlert(Context context) {
        weatherAlertClient.requestWeatherAlert(new IWeatherAlert.IResult() {
            @Override
            public void onFail(String errorMsg) {
                Log.d("rider_mode_weather_helper", errorMsg);
                Log.d("rider_mode_weather_helper", "reuqest weather warn failed");
            }

            @Override
            public void onSuccess(Weather.City city, List<Weather.Alert> alert) {
                // A null city, or a null or empty alert list, leaves the stored message, timestamp
                // and widgets unchanged; only the first alert's title is used.
                if (city != null && alert != null && alert.size() > 0) {
                    String cityName = city.cityName;
                    String weatherWarnMsg = alert.get(0).title;
                    Log.d("rider_mode_weather_helper", "cityName: " + cityName + "weatherWarnMsg: " + weatherWarnMsg);
                    String msg = cityName + "｜" + weatherWarnMsg;
                    // Compared against getWeatherWarnMsg, which may load the persisted message, so
                    // the same warning is not shown again after a restart.
                    if (TextUtils.equals(msg, getWeatherWarnMsg())) {
                        Log.d("rider_mode_weather_helper", "weatherWarnMsg equals last msg ，return");
                        return;
                    }
                    // Qualified with the class name because the local weatherWarnMsg, which holds
                    // only the alert title, shadows the static field.
                    WeatherHelper.weatherWarnMsg = msg;
                    EventTracker.getInstance(AppContextHolder.getContext()).putLong("weather_warning_time", System.currentTimeMillis());
                    EventTracker.getInstance(AppContextHolder.getContext()).putString("weather_warning_msg", getCachedWarnMsg());
                    DeskCardWidget4By2Provider.refreshWidget(context, Boolean.FALSE);
                    DeskCardWidgetProvider.updateDeskCard(context);
                    // AppListStore receives the bare title, not the city-prefixed message stored
                    // above.
                    AppListStore.updateWeatherWarning(weatherWarnMsg);
                    Log.i("rider_mode_weather_helper", "weatherWarnDismissWork start");
                    OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(WeatherWarnDismissWork.class)
                            .setInitialDelay(1, TimeUnit.HOURS).build();
                    // REPLACE cancels any pending dismiss work, so each new warning restarts the
                    // one-hour delay.
                    WorkManager.getInstance(context).enqueueUniqueWork("weatherWarnDismissWork", ExistingWorkPolicy.REPLACE, workRequest);
                }
            }
        });
    }

    /**
     * Stores the agreement flag that isWeatherAuthorized reads and switches the warning client.
     */
    public static void setWeatherEnabled(Context context, boolean enabled) {
        EventTracker.getInstance(context).putBoolean("weather_auth_dialog_agreed", enabled);
        toggleWeatherWarn(context, enabled);
    }

    /**
     * 切换天气预警开关
     */
    public static void toggleWeatherWarn(Context context, boolean enabled) {
        if (enabled) {
            // The client is built with the application context, while the first request uses the
            // caller's context for its widget refresh.
            initWeatherWarnClient(context.getApplicationContext());
            requestWeatherAlert(context);
        } else {
            releaseWeatherClient();
            unregisterTimeChangeReceiver(context.getApplicationContext());
        }
    }

    /**
     * 注销时间变更广播
     */
    private static void unregisterTimeChangeReceiver(Context context) {
        if (timeChangeReceiver != null) {
            context.unregisterReceiver(timeChangeReceiver);
            timeChangeReceiver = null;
        }
    }

    /**
     * 标记已经请求过权限
     */
    public static void markFirstPermissionShown(Context context) {
        // Stores first_permission as true; nothing in this class resets it.
        EventTracker.getInstance(context).putBoolean("first_permission", true);
        Log.d("rider_mode_weather_helper", "isFirstShowPermissionDialog : true");
    }

    public static void updateJumpPermission(Context context, Boolean jumpPermission) {
        EventTracker.getInstance(context).putBoolean("jump_permission", jumpPermission);
        Log.d("rider_mode_weather_helper", "updateJumpPermission : " + jumpPermission);
    }
}
