/*
 * Builds a plain-text debug report of the reminder recommendation state and shows it in one text
 * view when the activity is created. The report holds the current time and weekday, the counters
 * and timestamps from ReminderManager's RecommendInfo, and the recommendation phase.
 * ReminderManager decides that phase from the first-launch time and the current time.
 */
package com.oplus.obteRo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import model.RecommendInfo;
import reminder.ReminderManager;
import common.DateFormatter;

public class TestViewActivity extends AppCompatActivity {
    TextView infoView;

    private String formatWeekday(long timeMillis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeMillis);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
        // indexes the Sunday-first array; Monday gives 2, which maps to index 1.
        int day = instance.get(Calendar.DAY_OF_WEEK);
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        return weekDays[day - 1];
    }

    private void showObteRoInfo() {
        StringBuilder builder = new StringBuilder();
        ReminderManager manager = ReminderManager.getInstance(getApplicationContext());
        RecommendInfo info = manager.getRecommendInfo();
        long currentTime = System.currentTimeMillis();
        String weekday = formatWeekday(currentTime);
        builder.append("当前时间：").append(DateFormatter.format(currentTime)).append(" ").append(weekday).append("\n");
        // A null info gives only the time line and a short notice, with no counters or phase.
        if (info == null) {
            builder.append("推荐信息为空!!!");
        } else {
            builder.append("是否开启过高能户外模式开关：").append(info.isOpenedObteRo ? "是" : "否").append(" (开启过将不在弹通知消息)").append("\n");
            builder.append("是否是骑手:").append(info.isRider ? "是" : "否").append(" (启动过10次外卖相关app会认定为骑手)").append("\n");
            builder.append("启动外卖APP次数：").append(info.startAppsCount).append("\n");
            builder.append("启动高能户外模式界面次数：").append(info.openRmAppCount).append(" (启动过5次将不在弹通知消息)").append("\n");
            builder.append("高能户外模式首次启动时间：").append(DateFormatter.format(info.appInstallTime)).append("\n");
            builder.append("上一次弹通知推荐的时间：").append(DateFormatter.format(info.lastRecommendTime)).append(" (当天推荐过，当天就不推荐了)").append("\n");
            // Phases are checked in order and only the first match is printed; if none match, no
            // phase line appears but the newline is still added.
            if (manager.isFirstMonth(info.appInstallTime, currentTime)) {
                builder.append("当前推荐的策略：").append("新功能上线的第一个月：每天推荐一次");
            } else if (manager.isSecondPhase(info.appInstallTime, currentTime)) {
                builder.append("当前推荐的策略：").append("新功能上线 后续的一个月：每周的周一、周四、周日每天推荐一次");
            } else if (manager.isThirdPhase(info.appInstallTime, currentTime)) {
                builder.append("当前推荐的策略：").append("新功能上线 3-6个月：每周的周一、周四、周日每天推荐一次");
            }
            builder.append("\n");
            builder.append(info.toString());
        }
        infoView.setText(builder.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityTestView);
        // infoView must be set before showObteRoInfo runs, because that method writes its report
        // straight into it.
        infoView = findViewById(IdRes.infoText);

        showObteRoInfo();
    }
}
