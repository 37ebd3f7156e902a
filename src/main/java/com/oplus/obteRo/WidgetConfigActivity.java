/*
 * Acts as a widget configuration step with no UI: onCreate reads the widget id from the launching
 * intent, returns it with RESULT_OK, refreshes the 4x2 desk card widget and finishes at once.
 */
package com.oplus.obteRo;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;

public class WidgetConfigActivity extends AppCompatActivity {
    private final String logTag = "obteRo_" + WidgetConfigActivity.class.getSimpleName();
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no extras.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;


    private void returnResultAndFinish() {
        // 设置结果
        Intent resultValue = new Intent();
        // The host needs this id back with RESULT_OK; any other result makes it treat the widget
        // placement as cancelled.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        DeskCardWidget4By2Provider.refreshWidget(WidgetConfigActivity.this, false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 if the extras lack this key.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        }
        returnResultAndFinish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
