/*
 * Acts as an invisible trampoline: it reads a rider_mode_enable boolean from the intent, turns the
 * main switch on or off for the XIAO_BU_SHORTCUTS card type through ObteRoManager2, and closes
 * itself after 200 ms with no transition animation.
 */
package com.oplus.obteRo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import model.CardType;
import app.valmera.ObteRoManager2;

public class XiaoBuAtomicAbilityActivity extends BaseActivity {
    private final Context activityContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero enter and exit animations keep the brief launch invisible to the user.
        overridePendingTransition(0, 0);
        Log.d("XiaoBuAtomicAbilityActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // 获取携带的 Extras
        Bundle extras = getIntent().getExtras();

        // Without this key nothing is toggled and the activity simply closes.
        if (extras != null && extras.containsKey("rider_mode_enable")) {
            boolean obteRoEnable = extras.getBoolean("rider_mode_enable");
            ObteRoManager2 manager = ObteRoManager2.getInstance(activityContext);

            // 根据 obteRoEnable 的值来开启或关闭主开关
            if (obteRoEnable) {
                manager.turnOnMainSwitch(CardType.XIAO_BU_SHORTCUTS, null);
            } else {
                manager.turnOffMainSwitch(CardType.XIAO_BU_SHORTCUTS);
            }

        }

        // 在方法的最后延迟执行 finish()
        Handler handler = new Handler(getMainLooper());
        // finish is posted rather than called directly, so onCreate returns and the activity stays
        // open for 200 ms before it closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200); // 200 毫秒延迟
    }
}
