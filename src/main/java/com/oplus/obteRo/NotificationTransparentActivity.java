/*
 * Transparent activity that asks the user to grant notification access and then turns on the main
 * switch. onCreate and onNewIntent read mode, source card and a counter from the intent, then post
 * a delayed message that makes the main-thread handler call showNotificationDialog. If access is
 * already granted, the switch is turned on at once and no dialog is shown. Otherwise the message
 * link and the positive button both open notification settings and set returnedFromSettings. On
 * resume with access granted, the app list opens the chooser or workbench, and the card-status
 * query's callback turns the switch on and finishes.
 */
package com.oplus.obteRo;

import database.RecommendCardDialogRecordDao;
import database.UseRecordDao;

import app.obtero.PressableLinkMovement;
import app.obtero.PressableSpan;
import app.obtero.ObteRoAppUtils;
import app.obtero.helper.NotificationHelper;
import app.valmera.ObteRoManager2;
import obtero.ObteRoTracker;

import tracker.EventTracker;
import theme.ThemeColors;
import floatball.FloatBallManager;
import model.CardType;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.obteRo.common.utils.ORiderLog;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import com.oplus.obteRo.workbench.utils.WorkbenchUtils;

import java.util.List;

/**
 * 通知权限授权中转页面
 */
public class NotificationTransparentActivity extends BaseActivity {

    private static final String TAG = "obteRo_NotificationTransparentActivity";

    /** Mode: 通知栏模式 */
    public static String MODE_NOTIFICATION = "notification";

    /** Mode: 控制中心模式 */
    public static String MODE_CONTROLLER = "controller";

    /** 延迟Finish消息 */
    private static final int DELAY_TO_FINISH = 100;

    /** 弹窗等待消息 */
    private static final int WAITING_WINDOW_SHOW = 200;

    /**
     * Read from the "mode" extra, or forced to the notification mode for the two quick-app card
     * actions; showNotificationDialog and onResume act only when it equals one of the two mode
     * constants.
     */
    private String mode;
    /**
     * Name of a CardType constant; CardType.valueOf turns it into entrySource, which is the source
     * handed to turnOnMainSwitch.
     */
    private String from;
    private CardType entrySource = null;
    /**
     * Set when the message link or the positive button opens notification settings; onResume
     * rechecks access only while this is true, and every new launch resets it to false.
     */
    private boolean returnedFromSettings = false;
    /**
     * Lets the dismiss listener tell a negative-button close apart from other closes; only a
     * negative close schedules the delayed finish.
     */
    private boolean negativeClicked = false;
    /**
     * Created in onCreate on the main looper and used for both delayed messages; onDestroy empties
     * its queue.
     */
    private Handler handler;

    /**
     * Stops a second dialog from opening when WAITING_WINDOW_SHOW arrives again, for example after
     * onNewIntent, while one is still open; each button clears it.
     */
    private boolean dialogShowing = false;

    private final Context context = this;

    /**
     * The clickable span in the current dialog message; its pressed state is cleared before it is
     * replaced and again in onPause.
     */
    private PressableSpan currentSpan;

    /**
     * 查询Card状态回调接口
     */
    private interface ResultCallback {
        /**
         * 返回布尔状态
         * @param status 状态
         */
        void onResult(boolean status);
    }

    /**
     * 查询Card状态逻辑处理
     *
     * @param activity 上下文
     * @param callback 回调接口
     */
    private void queryCardStatus(NotificationTransparentActivity activity, ResultCallback callback) {
        // The dao is created on the calling thread and carried through the widget callback, so the
        // database is read only later, on the widget executor.
        RecommendCardDialogRecordDao dao = new RecommendCardDialogRecordDao(activity);
        // Call the utility method with a callback lambda to handle the result
        ObteRoAppUtils.queryWidget4By2Or2By2(context, isAddedWidget -> {
            // The widget answer decides the path: an added widget gives false at once, and no
            // widget leads to the database check.
            checkCardRecord(activity, dao, callback, isAddedWidget);
        });
    }

    /**
     * 执行回调
     *
     * @param activity 上下文
     * @param callback 回调
     * @param status 状态
     */
    private static void notifyResult(NotificationTransparentActivity activity, ResultCallback callback, boolean status) {
        // Check if Activity is still alive before calling callback
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.d(TAG, "Activity destroyed, ignore callback");
            return;
        }

        if (callback != null) {
            callback.onResult(status);
        }
    }

    /**
     * 查询推荐记录
     *
     * @param activity 上下文
     * @param dao 数据库操作类
     * @param callback 回调接口
     */
    private static void queryRecommendRecord(NotificationTransparentActivity activity, RecommendCardDialogRecordDao dao, ResultCallback callback) {
        // Runs on the widget executor. The result is true only when there are no use records and
        // the recommend table has no rows. A null cursor, an existing row or a thrown exception
        // all leave it false.
        UseRecordDao useRecordDao = new UseRecordDao(activity);
        // 已有使用记录就不返回true
        boolean isUsed = useRecordDao.hasRecords();
        Log.i(TAG, "is used :" + isUsed);
        boolean result = false;
        if (!isUsed) {
            // 没有使用记录时，推荐记录为空才返回true
            Cursor c = null;
            try {
                c = dao.queryAll();
                if (c != null) {
                    if (c.moveToFirst()) {
                        // The column value is only logged; any first row keeps the result false,
                        // whatever the flag holds.
                        int flag = c.getInt(c.getColumnIndex("turnOnRecommendRecord"));
                        Log.d(TAG, "turnOnRecommendRecord : " + flag);
                    } else {
                        result = true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Database query failed", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        final boolean flag = result;
        // Posts back to the main looper, so notifyResult's lifecycle check and the callback run on
        // the UI thread instead of the executor.
        new Handler(Looper.getMainLooper()).post(() -> {
            notifyResult(activity, callback, flag);
        });
    }

    private static void checkCardRecord(NotificationTransparentActivity activity, RecommendCardDialogRecordDao dao, ResultCallback callback, boolean isAddedWidget) {
        // 已添加卡片时直接回调false
        Log.i(TAG, "is add Card :" + isAddedWidget);

        if (!isAddedWidget) {
            // Database work is moved off the calling thread; the added-widget branch below calls
            // the callback directly, without the lifecycle check in notifyResult.
            ObteRoAppUtils.getWidgetExecutor().execute(() -> {
                queryRecommendRecord(activity, dao, callback);
            });
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        // Open the notification settings
        NotificationHelper.openNotificationSettings(this);
        // Set dialog as no more showing
        dialogShowing = false;
        // Makes onResume recheck access when the user comes back from the settings screen.
        returnedFromSettings = true;
    }

    /**
     * Called by the async app-list load in onResume. It runs next to the card-status query, so
     * this may open the chooser or workbench while the activity is finishing.
     */
    private void onAppListLoaded(List<?> appList) {
        // Check if Activity is still alive before calling openWorkbench
        if (isFinishing() || isDestroyed()) {
            ORiderLog.d(TAG, "Activity destroyed, ignore appList callback");
            return;
        }

        // An empty list opens the app chooser and reports the chooser entry; otherwise the
        // workbench opens with the apps that FloatBallManager holds as selected.
        if (appList.isEmpty()) { // 没有选择应用
            ORiderLog.d(TAG, "startWorkBenchGuide open app choose");
            WorkbenchUtils.openAppChooseSettingActivity(this, false, null, false);
            ObteRoTracker.getInstance().reportWorkbenchClick("click_app_select_enter");
        } else {
            // 已经选择了 直接展示
            ORiderLog.d(TAG, "startWorkBenchGuide open workbench");
            WorkbenchUtils.openWorkbench(this, FloatBallManager.getSelectedAppInfo());
        }
    }

    /**
     * 完成 Activity 并返回结果
     * @param status 成功失败标志
     */
    private void finishWithResult(boolean status) {
        // Check Activity lifecycle state before finishing
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Makes the same three calls as the already-granted branch of showNotificationDialog, and
        // is skipped when the activity is already finishing or destroyed.
        ObteRoManager2.getInstance(this).turnOnMainSwitch(entrySource, null);
        ObteRoManager2.getInstance(this).sendUpdateUiBroadcast();
        finish();
    }

    /**
     * 显示通知弹窗
     *
     * @param counter 当前计数值，用于记录弹窗触发状态
     */
    public void showNotificationDialog(int counter) {
        // Returns early while a dialog is open or when mode is neither constant, and in that case
        // nothing is recorded.
        if(dialogShowing) {
            return;
        }
        if (!MODE_NOTIFICATION.equals(mode) && !MODE_CONTROLLER.equals(mode)) {
            return;
        }
        // Stores this launch's counter. A later onCreate that carries the same counter compares it
        // with the stored value and finishes without showing anything.
        EventTracker.getInstance(getApplicationContext()).putIntCommit("Notification_dialog_time_key", counter, true);
        negativeClicked = false;
        if (!NotificationHelper.isNotificationAccessEnabled(this)) {
            // The access description is formatted into the problem statement, and its position
            // marks the span range. For example, a description of 6 characters found at index 10
            // makes the span cover 10 to 16.
            String message = String.format(getString(R.string.notification_problem_statement), getString(R.string.notification_access_description));
            int index = message.indexOf(getString(R.string.notification_access_description));
            int length = getString(R.string.notification_access_description).length();
            if (currentSpan != null) {
                currentSpan.clearPressed();
            }
            // The link in the message does the same as the positive button: it opens settings and
            // marks the return for onResume.
            currentSpan = new PressableSpan(this) {
                @Override
                public void onClick(View widget) {
                    NotificationHelper.openNotificationSettings(NotificationTransparentActivity.this);
                    returnedFromSettings = true;
                }
            };
            SpannableStringBuilder spanTxt = new SpannableStringBuilder(message);
            spanTxt.setSpan(currentSpan, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Create and show the dialog
            COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this);
            builder.setTitle(getResources().getString(R.string.notification_dialog_title))
                    .setMessage(spanTxt)
                    .setPositiveButton(String.format("　　　　%s　　　　", getResources().getString(R.string.notification_dialog_positive_text)),
                            this::onDialogConfirm, false)
                    .setNegativeButton(getResources().getString(R.string.notification_dialog_negative_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            negativeClicked = true;
                            dialogShowing = false;
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Only a negative close posts DELAY_TO_FINISH, and the handler
                            // finishes the activity 250 ms later; onDestroy drops that message if
                            // the activity is already gone.
                            if (negativeClicked) {
                                handler.sendEmptyMessageDelayed(DELAY_TO_FINISH, 250);
                            }
                        }
                    })
                    .setCancelable(false);
            builder.setWindowAnimStyle(ThemeColors.dialogStyle);
            AlertDialog dialog = builder.create();
            // The method is reached from a delayed message, so the lifecycle is checked again
            // right before show; a finishing activity returns without marking a dialog as showing.
            if (this.isDestroyed() || this.isFinishing()) {
                Log.d(TAG, "destroyed or isFinishing");
                return;
            }
            dialog.show();
            builder.applyPositiveButtonStyle();
            dialogShowing = true;
            TextView tv = dialog.findViewById(android.R.id.message);
            if (tv != null) {
                // Without this movement method, taps on the span in the message would not reach
                // its onClick.
                tv.setMovementMethod(PressableLinkMovement.getInstance());
            }
            builder.applyPositiveButtonStyle();
        } else {
            // Access is already granted, so no dialog is needed: the switch is turned on, the UI
            // update is broadcast and the activity finishes.
            ObteRoManager2.getInstance(this).turnOnMainSwitch(entrySource, null);
            ObteRoManager2.getInstance(this).sendUpdateUiBroadcast();
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Read before the intent is parsed: this is the counter stored by the last dialog attempt,
        // and it is compared against this launch's counter below.
        int savedCounter = EventTracker.getInstance(getApplicationContext()).getInt("Notification_dialog_time_key");
        Log.d(TAG, "onCreate");
        // Called before super.onCreate with zero resources, so the transparent activity opens with
        // no transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        int counter;
        try {
            mode = getIntent().getStringExtra("mode");
            from = getIntent().getStringExtra("from");
            // The counter defaults to 0 when the extra is absent; if reading the extras throws, it
            // becomes 1 instead.
            counter = getIntent().getIntExtra("counter", 0);
        } catch (Exception e) {
            Log.e(TAG, "get extra mode & from failed");
            counter = 1;
        }
        // Both quick-app card actions force notification mode and the matching quick-app CardType.
        // They set the counter to the stored value plus one (stored 4 gives 5), so it never equals
        // savedCounter.
        if ("com.oplus.obteRo.open_notification_authorize_dialog_2_by_4".equals(getIntent().getAction()) || "com.oplus.obteRo.open_notification_authorize_dialog_2_by_2".equals(getIntent().getAction())) {
            mode = "notification";
            from = "com.oplus.obteRo.open_notification_authorize_dialog_2_by_4".equals(getIntent().getAction()) ? CardType.DESKTOP_QUICK_APP_CARD_4_BY_2.name() : CardType.DESKTOP_QUICK_APP_CARD_2_BY_2.name();
            counter = EventTracker.getInstance(getApplicationContext()).getInt("Notification_dialog_time_key") + 1;
        }
        Log.d(TAG, "get mode :" + mode + " , from :" + from + ", counter : " + counter + " , " + savedCounter);
        // finish() does not stop onCreate: the remaining steps still run, and the show message
        // posted below is dropped by onDestroy or ignored by the handler's isFinishing check.
        if (counter == savedCounter) {
            finish();
        }
        entrySource = CardType.valueOf(from);
        returnedFromSettings = false;
        // The handler keeps this value, and onNewIntent reuses the same handler, so a dialog shown
        // after a new intent records this onCreate counter.
        final int finalCounter = counter;
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == DELAY_TO_FINISH) {
                    finish();
                } else if (msg.what == WAITING_WINDOW_SHOW) {
                    if (!NotificationTransparentActivity.this.isFinishing()
                            && !NotificationTransparentActivity.this.isDestroyed()) {
                        showNotificationDialog(finalCounter);
                    }
                }
            }
        };

        // Waits 200 ms before trying to show the dialog; the handler checks the lifecycle again at
        // that point.
        handler.sendEmptyMessageDelayed(WAITING_WINDOW_SHOW, 200);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (handler != null) {
            // Removes any pending DELAY_TO_FINISH and WAITING_WINDOW_SHOW, so neither one touches
            // a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // The new intent replaces the old one, so mode and from below come from this launch.
        setIntent(intent);

        try {
            // Only mode and from are re-read; the counter and the quick-app action mapping from
            // onCreate are not applied again here.
            mode = getIntent().getStringExtra("mode");
            from = getIntent().getStringExtra("from");
        } catch (Exception e) {
            Log.e(TAG, "get extra mode & from failed");
        }
        entrySource = CardType.valueOf(from);
        returnedFromSettings = false;
        // Posts another delayed show; the dialogShowing guard stops it if a dialog is already
        // open.
        handler.sendEmptyMessageDelayed(WAITING_WINDOW_SHOW, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the pressed state and drops the span; the next dialog creates a fresh one.
        if (currentSpan != null) {
            currentSpan.clearPressed();
            currentSpan = null;
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Acts only after returning from settings in a valid mode. If access is still denied, the
        // activity simply finishes; if granted, the app-list load and the card-status query both
        // start without waiting on each other.
        if ((MODE_NOTIFICATION.equals(mode) || MODE_CONTROLLER.equals(mode)) && returnedFromSettings) {
            if (!NotificationHelper.isNotificationAccessEnabled(this)) {
                finish();
            } else {
                AppInfoUtils.getSelectedValidAppListAsync(getApplicationContext(), false, appList -> onAppListLoaded(appList));
                queryCardStatus(this, isSuccess -> finishWithResult(isSuccess));
            }
        }
    }
}
