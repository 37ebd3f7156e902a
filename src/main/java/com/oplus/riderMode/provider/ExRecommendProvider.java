/*
 * Content provider whose call entry counts daily launches of supported apps and decides whether to
 * post a recommendation notification. call fetches ReminderManager and the DAO lazily, and answers
 * CALL_OPEN false while recommending is stopped. For an appEnter event of a supported app, it
 * loads the stored RecommendInfo and hands it to updateRecommendInfo. That method creates the
 * record or updates its daily counter, then runRecommend applies shouldIntercept and
 * shouldRecommend before stamping times and posting the notification. Every other call answers
 * APP_LIVE true.
 */
package com.oplus.riderMode.provider;

import reminder.ReminderManager;

import common.DateFormatter;

import model.RecommendInfo;

import notification.RecommendNotifier;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.recommend.dao.RecommendDao;

import com.oplus.riderMode.provider.base.BaseContentProvider;
import com.oplus.obteRo.provider.dao.AppDatabase;
import com.oplus.wrapper.os.SystemProperties;

import java.util.Objects;

import adapter.AdapterBase;

public class ExRecommendProvider extends BaseContentProvider {
    private static final String TAG = "obteRo_ExRecommendProvider";

    /**
     * Set lazily on the first call, together with recommendRules.
     */
    private RecommendDao recommendDao;

    private ReminderManager recommendRules;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        // No setup happens here. Dependencies are fetched in call, once getContext is available.
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Log.d(TAG, "call");

        // Both fields are assigned together on the first call, so checking recommendRules alone
        // also covers recommendDao. Calls run one at a time, so no thread sees one without the
        // other and the counter updates do not interleave.
        if (recommendRules == null) {
            recommendRules = ReminderManager.getInstance(getContext());
            recommendDao = AppDatabase.getInstance(getContext()).getRecommendInfoDao();
        }

        Bundle result = new Bundle();
        // This is checked before the method name, so while it is true every method gets a bundle
        // holding only CALL_OPEN false.
        boolean doNotRecommend = recommendRules.isDoNotRecommend();
        if (doNotRecommend) {
            Log.d(TAG, "call KEY_DO_NOT_RECOMMEND return !!!!");
            result.putBoolean("CALL_OPEN", false);
            return result;
        }

        // Any other method, or missing extras, falls through to the APP_LIVE answer without
        // counting.
        if ("notify_app_switch_update".equals(method) && extras != null) {
            String providerName = extras.getString("providerName", null);
            String eventName = extras.getString("eventName", null);
            String targetName = extras.getString("targetName", null);

            Log.d(TAG, "providerName:" + providerName + ",eventName:" + eventName + ",targetName:" + targetName);

            if (!"appEnter".equals(eventName) || !isAppSupported(targetName)) {
                Log.d(TAG, "not app entry or is not support App");

                result.putBoolean("APP_LIVE", true);
                return result;
            }

            long curTime = System.currentTimeMillis();
            RecommendInfo recommendInfo = recommendRules.getRecommendInfo();
            Log.d(TAG, "call curTime =" + DateFormatter.format(curTime)
                    + ",recommendInfo=" + recommendInfo);
            updateRecommendInfo(recommendInfo, curTime);
        }

        result.putBoolean("APP_LIVE", true);
        return result;
    }

    private Boolean isAppSupported(String targetName) {
        // The property is read with an empty default. Any value other than "domestic", including a
        // missing one, selects the global list.
        String region = SystemProperties.get("ro.oplus.image.system_ext.area", "");

        if ("domestic".equals(region)) {
            return AdapterBase.supportAppListCN.contains(targetName);
        } else {
            return AdapterBase.supportAppListGlobal.contains(targetName);
        }
    }

    /**
     * With no record, a new one is inserted, but runRecommend still receives the null argument and
     * returns, so the first counted launch never recommends. An opened record is left untouched.
     * On the same day the count goes up, and going from 9 to 10 sets isRider. On a new day the
     * count restarts at 1 with the current time.
     */
    private void updateRecommendInfo(RecommendInfo recommendInfo, long curTime) {
        if (recommendInfo == null) {
            RecommendInfo newInfo = recommendRules.createRecommendInfo(curTime);
            recommendDao.insert(newInfo);
            Log.d(TAG, "updateRecommendInfo-------newInfo:" + newInfo);
        } else {
            if (recommendRules.isOpened(recommendInfo)) {
                Log.d(TAG, "updateRecommendInfo-------isOpened return !!!");
                return;
            }

            if (recommendRules.isSameDay(recommendInfo.startAppsTime, curTime)) {
                recommendInfo.startAppsCount = recommendInfo.startAppsCount + 1;

                // isRider is only ever set to true here and nothing in this class clears it, so it
                // stays true after a day with 10 launches.
                if (recommendInfo.startAppsCount >= 10) {
                    recommendInfo.isRider = true;
                }
                recommendDao.update(recommendInfo);
                Log.d(TAG, "updateRecommendInfo-------isSameday:" + recommendInfo);
            } else {
                recommendInfo.startAppsCount = 1;
                recommendInfo.startAppsTime = curTime;
                recommendDao.update(recommendInfo);
                Log.d(TAG, "updateRecommendInfo-------is not Sameday:" + recommendInfo);
            }
        }
        runRecommend(recommendInfo, curTime);
    }

    private void runRecommend(RecommendInfo recommendInfo, long curTime) {
        if (recommendInfo == null || shouldIntercept(recommendInfo, curTime)) {
            Log.w(TAG, "checkIntercept failed -------:Intercept  return !!!");
            return;
        }

        // If the stored time is not today, the count and time are zeroed and saved, and no
        // recommendation is made.
        if (!recommendRules.isSameDay(recommendInfo.startAppsTime, curTime)) {
            recommendInfo.startAppsCount = 0;
            recommendInfo.startAppsTime = 0;
            recommendDao.update(recommendInfo);
            Log.d(TAG, "doRecommend-------is not Same day , refresh:" + recommendInfo);
            return;
        }

        boolean isRecommend = shouldRecommend(recommendInfo, curTime);
        if (isRecommend) {
            recommendInfo.lastRecommendTime = curTime;
            // lastRecommendTime moves on every recommendation, while firstRecommendTime is filled
            // only while it is still 0.
            if (recommendInfo.firstRecommendTime == 0) {
                recommendInfo.firstRecommendTime = curTime;
            }

            recommendDao.update(recommendInfo);
            Log.d(TAG, "showNotification-------:" + recommendInfo);
            showRecommendNotification();
        }
    }

    private void showRecommendNotification() {
        // requireNonNull throws NullPointerException if the provider has no context.
        RecommendNotifier.show(Objects.requireNonNull(getContext()));
    }

    /**
     * 判断是否拦截本次推荐
     */
    private boolean shouldIntercept(RecommendInfo recommendInfo, long curTime) {
        // The first three rules also stop recommending for good. The already-recommended-today rule
        // does not.
        if (recommendRules.isOpened(recommendInfo)) {
            Log.d(TAG, "checkIntercept-------:isOpened return !!!");
            ReminderManager.getInstance(getContext()).stopRecommending();
            return true;
        }
        // The check order matters: both opened rules come before the six-month rule, and that rule
        // stops recommending only while isOpenedObteRo is false.
        if (recommendRules.isOpenedMoreThanFive(recommendInfo)) {
            Log.d(TAG,
                    "checkIntercept-------:isOpenedMoreThanFive return !!!");
            ReminderManager.getInstance(getContext()).stopRecommending();
            return true;
        }

        if ((recommendRules.isRecommendOut6Month(recommendInfo, curTime)
                && !recommendInfo.isOpenedObteRo)) {
            ReminderManager.getInstance(getContext()).stopRecommending();
            Log.d(TAG,
                    "checkIntercept-------:isRecommendOut6Month || is not OpenedObteRo return !!!");
            return true;
        }

        if (recommendRules.isRecommendToday(recommendInfo, curTime)) {
            Log.d(TAG, "checkIntercept-------:isRecommendToday return !!!");
            return true;
        }
        return false;
    }

    /**
     * 30天内推荐
     * 60天内，仅在 week 147 推荐
     * 60天以上，仅在每月1日推荐
     */
    private boolean shouldRecommend(RecommendInfo recommendInfo, long curTime) {
        // The gates are checked in order: isRider, at least 10 launches, afternoon, then the
        // install-age windows. For example, with 12 launches in the afternoon, if isWithin30Days
        // is false and isWithin60Days is true, the result is whatever isWeek147 says. If no window
        // check matches, the result is false.
        if (!recommendInfo.isRider) {
            Log.d(TAG, "checkRecommend-------:is not Rider return !!!");
            return false;
        }
        if (recommendInfo.startAppsCount < 10) {
            Log.d(TAG, "checkRecommend-------:startAppsCount < 10  return !!!");
            return false;
        }

        if (!recommendRules.isAfterNoon(curTime)) {
            Log.d(TAG, "checkRecommend-------:is  not  AferNoon return !!!");
            return false;
        }

        if (recommendRules.isWithin30Days(recommendInfo.appInstallTime, curTime)) {
            Log.d(TAG, "checkRecommend-------:isWithIn30Days");
            return true;
        }

        if (recommendRules.isWithin60Days(recommendInfo.appInstallTime, curTime)) {
            if (!recommendRules.isWeek147(curTime)) {
                Log.d(TAG, "checkRecommend-------:isWithIn60Days  is not Week 147  return !!!");
                return false;
            }
            Log.d(TAG, "checkRecommend-------:isWithIn60Days and isWeek 147");
            return true;
        }

        if (recommendRules.isOut60Days(recommendInfo.appInstallTime, curTime)) {
            if (!recommendRules.isFirstOfMonth(curTime)) {
                Log.d(TAG, "checkRecommend-------:is  not  first of  Month return !!!");
                return false;
            }
            Log.d(TAG, "checkRecommend-------:isOut60Days and isFirstOfMonth");
            return true;
        }

        return false;
    }
}
