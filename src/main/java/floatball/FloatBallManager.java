/*
 * Shows a draggable floating ball in an application-overlay window and keeps its side and height
 * across sessions. initialize must run first: it sets up the main-looper handler, reads the status
 * bar height and starts listening for display changes. dealAction turns action strings into
 * handler messages, which call showBall or hide. showBall builds the view on demand through
 * initView and adds it to the window once. The touch listener drags the ball and snaps it to the
 * nearer edge, saving the side and a height percentage. onDestroy tears this down in reverse and
 * clears the references.
 */
package floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsCompat;

import com.oplus.obteRo.DimenResIds;
import com.oplus.obteRo.LayoutRes;
import com.oplus.obteRo.common.utils.MentionHelper;
import com.oplus.obteRo.common.utils.ORiderLog;
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import com.oplus.obteRo.workbench.utils.WorkbenchPrefsUtils;
import com.oplus.obteRo.workbench.utils.WorkbenchUtils;

import anim.ScaleInterpolator;

public class FloatBallManager {
    private static final String TAG = "RiderBallManager";
    /**
     * Show requests are delayed by 150 ms, and the show and hide scale animations take 200 ms and
     * 45 ms.
     */
    private static final Long SHOW_DELAY_MS = 150L;
    private static final Long SHOW_ANIM_DURATION = 200L;
    private static final Long HIDE_ANIM_DURATION = 45L;
    private Context context;
    private WindowManager windowManager = null;
    private View floatView = null;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * isShowing tracks whether the ball is meant to be visible. isAttached tracks whether addView
     * has been done for the current floatView, so the view is added only once.
     */
    private boolean isShowing = false;
    private boolean isAttached = false;
    private boolean isDragging = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int ballSize = 0;
    private int edgeMargin = 0;
    /**
     * This is the side persisted by saveLocation; autoStickToSide and setupWindowParams update it.
     */
    private boolean isOnLeft = true;
    /**
     * leftX and rightX are the snap targets, and minY and maxY clamp the y position.
     * initContainerBounds computes all four.
     */
    private int leftX = 0;
    private int rightX = 0;
    private int minY = 0;
    private int maxY = 0;
    private int statusBarHeight = 0;
    /**
     * The running scale animation is kept so cancelAnimation can stop it before a new show or hide
     * begins.
     */
    private AnimatorSet currentAnimator = null;
    private Handler handler = null;
    private DisplayManager displayManager;

    /**
     * The x targets are the same in both orientations; only maxY differs, because portrait also
     * reserves the bottom navigation inset. With a 1080-wide screen, margin 16 and ball 120,
     * rightX is 944. With a height of 2400 and a nav inset of 48, portrait maxY is 2232.
     */
    private void initContainerBounds() {
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int navHeight = getNavBarHeight(context);
        if (isPortrait) {
            leftX = edgeMargin;
            rightX = screenWidth - edgeMargin - ballSize;
            minY = statusBarHeight;
            maxY = screenHeight - navHeight - ballSize;
        } else {
            leftX = edgeMargin;
            rightX = screenWidth - edgeMargin - ballSize;
            minY = statusBarHeight;
            maxY = screenHeight - ballSize;
        }
        ORiderLog.d(TAG, "initContainerSize, statusHeight: " + statusBarHeight);
        ORiderLog.d(TAG, "initContainerSize, navHeight: " + navHeight);
    }

    /**
     * The order matters here. The bounds must exist before setupWindowParams clamps y against
     * them, and setupListener needs layoutParams set or its null check bails out. The inflation
     * uses a throwaway FrameLayout only to resolve layout params, and the view is not attached to
     * it.
     */
    private void initView() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatView = LayoutInflater
                .from(context)
                .inflate(LayoutRes.floatBallLayout, new FrameLayout(context.getApplicationContext()), false);
        ballSize = context.getResources().getDimensionPixelSize(DimenResIds.floatBallSize);
        edgeMargin = context.getResources().getDimensionPixelSize(DimenResIds.floatBallEdgeMargin);
        screenWidth = windowManager.getCurrentWindowMetrics().getBounds().width();
        screenHeight = windowManager.getCurrentWindowMetrics().getBounds().height();
        initContainerBounds();
        setupWindowParams();
        setupListener();
        ORiderLog.d(TAG, "registerComponentCallbacks done");
    }

    /**
     * Messages are handled on the main looper, so showBall and hide always run on the UI thread,
     * whatever thread calls dealAction.
     */
    private void initHandler() {
        // 3: show with animation, -3: show without animation, 4: hide
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                if (3 == what) {
                    showBall(true);
                }
                if (-3 == what) {
                    showBall(false);
                }
                if (4 == what) {
                    hide();
                }
            }
        };
    }

    /**
     * This is the guard used before touching the window. showBall also uses it as the signal to
     * rebuild everything with initView, for example after removeFloatView cleared floatView.
     */
    private boolean isAnyViewNull() {
        if (windowManager == null || floatView == null || layoutParams == null) {
            ORiderLog.e(TAG, "isAnythingNull, there is something wrong.");
            return true;
        }
        return false;
    }

    private boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * This runs as the hide animation's callback, both when the animation ends and when it is
     * cancelled, so a hide interrupted by cancelAnimation still marks the ball hidden.
     */
    private void onHideFinished() {
        floatView.setVisibility(View.GONE);
        isShowing = false;
    }

    private void onBallClicked(View view) {
        startToWorkbench();
    }

    /**
     * Passing a null handler delivers display callbacks on the looper of the thread that
     * registers.
     */
    private void registerDisplayListener() {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) return;
        displayManager.registerDisplayListener(displayListener, null);
    }

    /**
     * Nulling these makes isAnyViewNull true, so any later show rebuilds from scratch. Clearing
     * the context means initialize must be called again before reuse.
     */
    private void releaseResources() {
        windowManager = null;
        floatView = null;
        layoutParams = null;
        isShowing = false;
        context = null;
        MentionHelper.updateWorkbenchInfo(null);
    }

    /**
     * The y position is stored as a whole percent of screenHeight, rounded down by integer
     * division. A y of 600 on a 2400 screen saves 25, and 599 saves 24.
     */
    private void saveLocation() {
        int layoutY = layoutParams.y;
        ORiderLog.d(TAG, "saveLocation, mIsLeft: " + isOnLeft);
        int percent = layoutY * 100 / screenHeight;
        WorkbenchPrefsUtils.saveBallPosition(context.getApplicationContext(), isOnLeft, percent);
    }

    private void setupListener() {
        if (isAnyViewNull()) {
            ORiderLog.e(TAG, "setupListener, it's null.");
            return;
        }
        floatView.setOnTouchListener(touchListener);
        floatView.setOnClickListener(this::onBallClicked);
    }

    /**
     * The window is not focusable, so key input stays with the app below. It is not touch-modal,
     * so touches outside the ball pass through. FLAG_LAYOUT_NO_LIMITS lets it be positioned past
     * the screen edges while dragging.
     */
    private void setupWindowParams() {
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        screenWidth = windowManager.getCurrentWindowMetrics().getBounds().width();
        int defaultOffset = context.getResources().getDimensionPixelSize(DimenResIds.floatBallDefaultOffset);
        // saved vertical position as a percentage of the screen height
        int heightPercent = WorkbenchPrefsUtils.getBallHeight(context.getApplicationContext());
        // Any saved value above 100 is treated like 0, which means no saved position.
        if (heightPercent > 100) {
            heightPercent = 0;
        }
        boolean isPortrait = isPortrait();
        // A percent of 0 means no saved position. Portrait then uses the default offset minus the
        // status bar height, and landscape uses minY. Otherwise the y is percent times
        // screenHeight / 100, clamped to [minY, maxY]; 25% of 2400 gives 600.
        int y = heightPercent == 0 ? isPortrait ? defaultOffset - statusBarHeight : minY : Math.min(Math.max(heightPercent * screenHeight / 100, minY), maxY);
        ORiderLog.d(TAG, "setupWindowParams, height: " + y);
        boolean savedOnLeft = WorkbenchPrefsUtils.isBallOnLeft(context.getApplicationContext());
        // True places the ball at x = edgeMargin, and false places it at the right edge.
        isOnLeft = savedOnLeft;
        // Top-start gravity makes layoutParams.x and y plain offsets from the top-left corner,
        // which the drag and snap code relies on.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = savedOnLeft ? edgeMargin : screenWidth - edgeMargin - ballSize;
        layoutParams.y = y;
        ORiderLog.d(TAG, "setupWindowParams initial layout x,y=" + layoutParams.x + "," + layoutParams.y);
        ORiderLog.d(TAG, "setupWindowParams screen:" + screenWidth + "," + screenHeight);
    }

    /**
     * Nothing is shown while the app is in the foreground or the workbench is active.
     */
    private void showBall(boolean isAnimation) {
        ORiderLog.d(TAG, "show");
        if (AppInfoUtils.isAppInForeground(context) || MentionHelper.isWorkBench()) return;
        if (isAnyViewNull()) {
            initView();
            ORiderLog.d(TAG, "show, initFloatBall");
        }
        // Cancelling first lets a pending hide run its callback, which clears isShowing, before
        // the already-visible check below.
        cancelAnimation();
        if (isShowing && floatView.getVisibility() == View.VISIBLE) return;
        // isAttached is reset only by removeFloatView, so repeated shows reuse the attached view.
        if (!isAttached) {
            windowManager.addView(floatView, layoutParams);
            isAttached = true;
        }
        // The scale is reset because a cancelled hide can leave the view shrunk.
        floatView.setScaleX(1.0f);
        floatView.setScaleY(1.0f);
        floatView.setVisibility(View.VISIBLE);
        isShowing = true;
        if (!isAnimation) {
            Log.d(TAG, "showSwitchTips, has mentioned.");
            return;
        }
        animateScale(floatView, true, null);
    }

    /**
     * With no valid selected apps, the app-choose settings screen opens instead of the workbench.
     * Both calls use the application context, and the settings call also passes
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void startToWorkbench() {
        ORiderLog.d(TAG, "startToWorkbench");
        if (AppInfoUtils.getSelectedValidAppListSync(context.getApplicationContext(), false).isEmpty()) {
            WorkbenchUtils.openAppChooseSettingActivity(context.getApplicationContext(), false, Intent.FLAG_ACTIVITY_NEW_TASK, Boolean.FALSE);
        } else {
            WorkbenchUtils.openWorkbenchFromFloatBall(context.getApplicationContext(), getSelectedAppInfo());
        }
    }

    /**
     * Nulling displayManager makes a second call a no-op.
     */
    private void unregisterDisplayListener() {
        if (displayManager == null) return;
        displayManager.unregisterDisplayListener(displayListener);
        displayManager = null;
    }

    /**
     * The down event records the window position and the raw screen coordinates. Moves then offset
     * the window by the raw delta since down, so the ball follows the finger whatever its own
     * coordinates are.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int startX = 0;
        private int startY = 0;
        private float downRawX = 0.0f;
        private float downRawY = 0.0f;

        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            // Anything but down, up and move is not consumed.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action != MotionEvent.ACTION_MOVE) return false;
                    float dx = Math.abs(downRawX - motionEvent.getRawX());
                    float dy = Math.abs(downRawY - motionEvent.getRawY());
                    // Movement within 10 px on both axes counts as a tap. Example: down at raw
                    // (500,800) with the window at (16,600), then a move to (530,790). dx is 30,
                    // so the window goes to (46,590). Moving back within 10 px clears isDragging
                    // again, so that release is a click.
                    if (dx > 10.0f || dy > 10.0f) {
                        isDragging = true;
                        layoutParams.x = (int) (startX + (motionEvent.getRawX() - downRawX));
                        layoutParams.y = (int) (startY + (motionEvent.getRawY() - downRawY));
                        windowManager.updateViewLayout(floatView, layoutParams);
                    } else {
                        isDragging = false;
                    }
                    return true;
                }
                // The listener consumes the touch by returning true, so the click is fired by hand
                // with performClick, which reaches onBallClicked. A drag instead snaps to an edge
                // and saves the position.
                if (!isDragging) {
                    if (floatView != null) floatView.performClick();
                } else {
                    autoStickToSide();
                }
                return true;
            }
            startX = layoutParams.x;
            startY = layoutParams.y;
            downRawX = motionEvent.getRawX();
            downRawY = motionEvent.getRawY();
            isDragging = false;
            return true;
        }
    };

    /**
     * The view is made visible at full scale first, and each ObjectAnimator then sets its explicit
     * start value. A show grows from 0 to 1 over 200 ms. A hide shrinks from 1 to 0 over 45 ms and
     * ends with the view GONE.
     */
    private void animateScale(View view, boolean show, FloatCallback callback) {
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setVisibility(View.VISIBLE);
        ORiderLog.i(TAG, "anim scale start");
        AnimatorSet set = new AnimatorSet();
        if (show) {
            set.setDuration(SHOW_ANIM_DURATION);
            set.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
            );
        } else {
            set.setDuration(HIDE_ANIM_DURATION);
            set.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f),
                    ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f)
            );
        }
        set.setInterpolator(new ScaleInterpolator());
        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (callback != null) callback.onFinished();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ORiderLog.i(TAG, "anim scale end");
                view.setVisibility(show ? View.VISIBLE : View.GONE);
                if (callback != null) callback.onFinished();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        };
        set.addListener(animatorListenerAdapter);
        // This is stored so cancelAnimation can cancel it, which fires onAnimationCancel and the
        // callback.
        currentAnimator = set;
        set.start();
    }

    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        public void onDisplayAdded(int displayId) {}

        public void onDisplayChanged(int displayId) {
            // Only the default display is tracked.
            if (displayId == Display.DEFAULT_DISPLAY) {
                ORiderLog.d(TAG, "onDisplayChanged");
                if (windowManager == null) {
                    ORiderLog.d(TAG, "onDisplayChanged, mWindowManager is null.");
                    return;
                }
                int width = windowManager.getCurrentWindowMetrics().getBounds().width();
                int height = windowManager.getCurrentWindowMetrics().getBounds().height();
                // A size change, such as a rotation, removes the ball. A ball that was showing is
                // re-shown 500 ms later without animation. removeFloatView clears floatView, so
                // showBall rebuilds it through initView and recomputes the bounds for the new
                // metrics.
                if (width != screenWidth || height != screenHeight) {
                    if (!isAttached) {
                        ORiderLog.d(TAG, "onDisplayChanged, no need to change.");
                        return;
                    }
                    ORiderLog.d(TAG, "onDisplayChanged, width, height: " + width + "," + height);
                    boolean wasShowing = isShowing;
                    removeFloatView();
                    if (handler == null || !wasShowing) return;
                    // Only a ball that was showing is brought back, and a null handler after
                    // onDestroy skips it.
                    handler.postDelayed(() -> onDisplayStable(), 500);
                    return;
                }
                ORiderLog.d(TAG, "onDisplayChanged, no need to change.");
            }
        }

        public void onDisplayRemoved(int displayId) {}

        // showBall(false) rebuilds the view at the saved position. autoStickToSide then snaps and
        // clamps it to the new bounds and saves the result.
        private void onDisplayStable() {
            showBall(false);
            autoStickToSide();
        }
    };

    /**
     * The side is chosen from the ball's left edge, not its centre. With a width of 1080 the half
     * is 540: x 500 snaps to leftX, and x 600 snaps to rightX. Y is clamped to [minY, maxY];
     * viewWidth is only logged.
     */
    private void autoStickToSide() {
        if (isAnyViewNull()) {
            ORiderLog.e(TAG, "autoStickToSide, windowManager is null.");
            return;
        }
        ORiderLog.d(TAG, "autoStickToSide begin");
        int viewWidth = getViewWidth();
        int halfWidth = screenWidth / 2;
        boolean isLeft = layoutParams.x < halfWidth;
        int targetX;
        if (isLeft) {
            isOnLeft = true;
            targetX = leftX;
        } else {
            isOnLeft = false;
            targetX = rightX;
        }
        int targetY = layoutParams.y;
        if (targetY < minY) targetY = minY;
        else targetY = Math.min(targetY, maxY);
        layoutParams.x = targetX;
        layoutParams.y = targetY;
        ORiderLog.d(TAG, "autoStickToSide targetX: " + targetX);
        ORiderLog.d(TAG, "autoStickToSide targetY: " + targetY);
        ORiderLog.d(TAG, "autoStickToSide viewW: " + viewWidth);
        ORiderLog.d(TAG, "autoStickToSide mScreenWidth: " + screenWidth);
        windowManager.updateViewLayout(floatView, layoutParams);
        saveLocation();
    }

    /**
     * The reference is cleared even when nothing was running, so a finished animator is never
     * cancelled later.
     */
    private void cancelAnimation() {
        if (currentAnimator != null && currentAnimator.isRunning()) currentAnimator.cancel();
        currentAnimator = null;
    }

    /**
     * The position is saved only when the view is really in the window. floatView is then dropped,
     * so the next showBall inflates a new one through initView with fresh metrics.
     */
    private void removeFloatView() {
        if (isAnyViewNull()) return;
        cancelAnimation();
        if (floatView == null) return;
        if (floatView.isAttachedToWindow()) {
            windowManager.removeView(floatView);
            saveLocation();
        }
        floatView = null;
        isShowing = false;
        isAttached = false;
    }

    /**
     * Before the first layout the width is 0, so ballSize is used instead.
     */
    private int getViewWidth() {
        int viewW = floatView.getWidth();
        return viewW > 0 ? viewW : ballSize;
    }

    /**
     * The bottom inset is read ignoring visibility, so a hidden navigation bar still reduces
     * portrait maxY.
     */
    private int getNavBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return 0;
        Insets insetsIgnoringVisibility = windowManager.getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars() | WindowInsets.Type.systemBars());
        return insetsIgnoringVisibility.bottom;
    }

    /**
     * Returns null when nothing is selected or the stored object is not an AppInfo.
     */
    public static AppInfo getSelectedAppInfo() {
        Object selectAppInfo = MentionHelper.getSelectAppInfo();
        return selectAppInfo instanceof AppInfo ? (AppInfo) selectAppInfo : null;
    }

    /**
     * This reads only visible status-bar insets, so a hidden status bar gives 0. It is read once
     * in initialize and not refreshed on rotation.
     */
    private int getStatusBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return 0;
        Insets statusInsets = windowManager.getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsetsCompat.Type.statusBars());
        return statusInsets.top;
    }

    /**
     * A view that is already GONE only has its flag corrected. Otherwise the position is saved
     * before the shrink animation, and onHideFinished completes the hide.
     */
    private void hide() {
        ORiderLog.d(TAG, "hide");
        if (isAnyViewNull()) return;
        if (floatView == null) return;
        if (floatView.getVisibility() == View.GONE) {
            isShowing = false;
            return;
        }
        saveLocation();
        cancelAnimation();
        animateScale(floatView, false, this::onHideFinished);
    }

    /**
     * statusBarHeight must be set here before any show, because initContainerBounds reads it
     * during initView.
     */
    public void initialize(Context context) {
        this.context = context;
        initHandler();
        this.statusBarHeight = getStatusBarHeight(this.context);
        registerDisplayListener();
    }

    /**
     * The listener goes first so no display change can post a re-show. Pending messages are
     * dropped next, so a queued show cannot rebuild the view. removeFloatView must run before
     * releaseResources nulls the window manager it uses.
     */
    public void onDestroy() {
        ORiderLog.d(TAG, "onDestroy");
        unregisterDisplayListener();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        removeFloatView();
        releaseResources();
    }

    public void dealAction(String action) {
        // Pending messages are removed first, so only the latest action takes effect. A delayed
        // show followed by a hide within 150 ms never shows the ball.
        if (handler != null) {
            handler.removeMessages(-3);
            handler.removeMessages(3);
            handler.removeMessages(4);
            // A null action becomes an empty string, so the switch does not throw and the default
            // branch just logs.
            if (action == null || action.isEmpty()) action = "";
            switch (action) {
                case "com.oplus.obteRo.energy.action.float.show":
                    handler.sendEmptyMessageDelayed(3, SHOW_DELAY_MS);
                    break;
                case "com.oplus.obteRo.energy.action.float.show_now":
                    handler.sendEmptyMessage(-3);
                    break;
                case "com.oplus.obteRo.energy.action.float.hide":
                    handler.sendEmptyMessage(4);
                    break;
                default:
                    ORiderLog.d(TAG, "------dealAction------");
                    break;
            }
        } else {
            ORiderLog.d(TAG, "------dealAction------");
        }
    }

    /**
     * This is a single-method completion hook for animateScale. hide passes onHideFinished, and
     * show passes null.
     */
    private interface FloatCallback {
        public void onFinished();
    }
}
