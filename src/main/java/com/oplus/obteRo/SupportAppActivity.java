package com.oplus.obteRo;

import android.os.Bundle;

import app.valmera.ObteRoStatistics;

public class SupportAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager()
                .p()
                .p(android.R.id.content, new AppShortcutListFragment())
                .h();
        // Runs on every onCreate, so each recreation of the activity reports the page again.
        ObteRoStatistics.getInstance().reportSupportPage();
    }
}
