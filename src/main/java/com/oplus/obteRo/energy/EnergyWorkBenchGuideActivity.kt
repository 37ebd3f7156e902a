/*
 * Shows the energy workbench guide screen and, when it is launched from a workbench card action,
 * forwards straight to RiderSettingActivity. While alive, the activity is registered with
 * EnergyModeActivityManager under its TAG: it is added in onCreate and removed in onDestroy.
 * onCreate sets the layout first, then resolveCardType checks the intent action. A match triggers
 * jumpToRiderSetting, which starts the settings screen in a new task and removes this task. finish
 * is redirected to finishAndRemoveTask, so each finish call also drops the task.
 */
package com.oplus.obteRo.energy

import android.content.Intent
import android.os.Bundle
import model.CardType
import com.oplus.obteRo.BaseActivity
import com.oplus.obteRo.LayoutRes
import com.oplus.obteRo.RiderSettingActivity
import com.oplus.obteRo.common.utils.EnergyModeActivityManager
import com.oplus.obteRo.common.utils.ORiderLog

class EnergyWorkBenchGuideActivity : BaseActivity() {
    companion object {
        private const val TAG = "EnergyWorkBenchGuideActivity"
        private const val WORKBENCH_CARD_ACTION_2_BY_2 = "com.oplus.obteRo.widget_workbench_card_2_BY_2"
        private const val WORKBENCH_CARD_ACTION_4_BY_2 = "com.oplus.obteRo.widget_workbench_card_4_BY_2"
        private const val WORKBENCH_QUICK_APP_ACTION_2_BY_2 = "com.oplus.obteRo.quick_app_workbench_card_2_BY_2"
        private const val WORKBENCH_QUICK_APP_ACTION_4_BY_2 = "com.oplus.obteRo.quick_app_workbench_card_4_BY_2"
        private const val EXTRA_TRANSPARENT_TRANSIT = "extra_transparent_transit"
    }

    /**
     * Maps the launching intent's action to a card type. A null or any other action yields null,
     * which keeps the guide layout on screen.
     */
    private fun resolveCardType(): CardType? =
        when (intent.action) {
            WORKBENCH_CARD_ACTION_2_BY_2 -> CardType.DESKTOP_WIDGET_CARD_2_BY_2
            WORKBENCH_CARD_ACTION_4_BY_2 -> CardType.DESKTOP_WIDGET_CARD_4_BY_2
            WORKBENCH_QUICK_APP_ACTION_2_BY_2 -> CardType.DESKTOP_QUICK_APP_CARD_2_BY_2
            WORKBENCH_QUICK_APP_ACTION_4_BY_2 -> CardType.DESKTOP_QUICK_APP_CARD_4_BY_2
            else -> null
        }

    private fun jumpToRiderSetting() {
        ORiderLog.d(TAG, "checkToJump, intent = $intent")
        Intent(this, RiderSettingActivity::class.java).apply {
            // Starts the settings screen in a task of its own and resets that task if it is
            // brought to the front.
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            putExtra(EXTRA_TRANSPARENT_TRANSIT, true)
        }.also { intent ->
            startActivity(intent)
            // Runs after startActivity, so the guide's task is removed only once the settings
            // screen has been launched.
            finishAndRemoveTask()
        }
    }

    override fun finish() {
        finishAndRemoveTask()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ORiderLog.d(TAG, "onCreate")
        EnergyModeActivityManager.addActivity(TAG, this)
        setContentView(LayoutRes.activity_energy_work_bench_guide)
        if (resolveCardType() != null) {
            jumpToRiderSetting()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ORiderLog.d(TAG, "onDestroy")
        EnergyModeActivityManager.removeActivity(TAG)
    }
}
