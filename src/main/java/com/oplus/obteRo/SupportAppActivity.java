/*
 * Shows the app-shortcut list as this screen's whole content and reports a support-page visit to
 * the tracker each time the activity is created.
 */
package com.oplus.obteRo;

import android.os.Bundle;

import obtero.ObteRoTracker;

public class SupportAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content fills the window with the fragment, so no layout file is
        // inflated.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new AppShortcutListFragment())
                .commit();
        ObteRoTracker.getInstance().reportSupportPage();
    }
}
