/*
 * Base activity that sets up the window before subclasses add content. It makes the status bar
 * transparent, applies a theme overlay with a dark or light fallback theme, pads the decor view
 * above the navigation bar, and locks the screen to portrait. Subclasses get all of this by
 * calling super.onCreate first.
 */
package com.oplus.obteRo.workbench.appchoose.activity;

import display.DisplayUtils2;
import color.ColorRes;
import context.ContextUtils;
import res.ThemeRes;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.obteRo.common.utils.ORiderLog;

public class BaseActivity extends AppCompatActivity {
    /**
     * The listener runs on each insets dispatch, so the bottom padding follows the navigation bar
     * as it appears or hides.
     */
    private void applyEdgeToEdgeInsets(Context context) {
        // Content may extend into the cutout area on every edge.
        getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Only the navigation-bar inset is used, and only its bottom edge. Top, left and
                // right padding are always set to 0.
                Insets systemBars = insets.getInsets(WindowInsets.Type.navigationBars());
                if (!ContextUtils.isNavigationBarHidden(context)) {
                    BaseActivity.this.getWindow().getDecorView().setPadding(0, 0, 0, systemBars.bottom);
                } else {
                    BaseActivity.this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                }
                // The insets are returned unchanged, so child views still receive them.
                return insets;
            }
        });
    }

    /**
     * Picks the dark or light theme from the current dark-mode state. If that throws, it logs the
     * message and drops to a platform Material light theme without an action bar.
     */
    private void applyFallbackTheme() {
        try {
            if (DisplayUtils2.isDarkModeEnabled(this)) {
                setTheme(ThemeRes.theme_dark);
            } else {
                setTheme(ThemeRes.theme_light);
            }
            ORiderLog.d("BaseActivity", "Applied fallback theme successfully");
        } catch (Exception e) {
            ORiderLog.e("BaseActivity", "Fallback theme failed, using default: " + e.getMessage());
            // Last resort, used when choosing either app theme failed.
            setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        }
    }

    private void setStatusBarTransparentAndBlackFont() {
        Window w = getWindow();
        View view = getWindow().getDecorView();
        // Lets content draw beneath the transparent status bar.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        w.setStatusBarColor(Color.TRANSPARENT);
        w.setNavigationBarColor(getResources().getColor(ColorRes.navigation_bar_color));
        // The flags are read after the fullscreen-layout flag is set, so the edits below keep that
        // flag.
        int flags = view.getSystemUiVisibility();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        boolean isDarkMode = DisplayUtils2.isDarkModeEnabled(this);
        if (isDarkMode) {
            // Clears the light status bar and light navigation bar flags so the icons turn light on
            // a dark background. Light mode instead sets the light status bar flag for dark status
            // bar icons.
            flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            // Light mode sets only the light status bar flag. The light navigation bar flag is
            // left as it was.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        view.setSystemUiVisibility(flags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window colours and flags are set before the theme overlay and the insets listener are
        // installed.
        setStatusBarTransparentAndBlackFont();
        try {
            // If the overlay throws, the failure is logged and applyFallbackTheme picks a theme
            // instead, so onCreate continues.
            COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        } catch (Exception e) {
            ORiderLog.e("BaseActivity", "COUIThemeOverlay failed: " + e.getMessage());
            applyFallbackTheme();
        }
        applyEdgeToEdgeInsets(this);
        // Portrait is requested for every activity that extends this class.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
