// Stand-in for the vendor UI library's settings-page fragment (com.garberex.appcompat.preference),
// built on androidx.preference.PreferenceFragmentCompat. Subclasses give the page title through
// getTitle(); the stand-in shows it as the hosting activity's title.
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {

    /** Title of the settings page; null keeps the activity's title. */
    public String getTitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getTitle();
        FragmentActivity activity = getActivity();
        if (title != null && activity != null) {
            activity.setTitle(title);
        }
    }
}
