package com.oplus.obteRo.workbench.appchoose.activity;

import display.DisplayUtils2;
import color.ColorRes;
import context.ContextUtils;
import res.ThemeRes;

import android.content.Context;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.obteRo.common.utils.ORiderLog;

/**
 * Base for this module's activities. It sets a transparent status bar, a themed navigation bar and
 * a portrait lock, and pads the bottom while the navigation bar is visible.
 */
public class BaseActivity extends AppCompatActivity {
    private void applyEdgeToEdgeInsets(Context context) {
        // 3 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, so content may extend into the cutout area on
        // every edge.
        getWindow().getAttributes().layoutInDisplayCutoutMode = 3;
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override // android.view.View.OnApplyWindowInsetsListener
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                Insets systemBars = insets.getInsets(WindowInsets.Type.navigationBars());
                // Pads the decor view by the navigation bar height only while that bar is shown.
                // Padding goes back to 0 when it is hidden, so no empty strip is left at the
                // bottom.
                if (!ContextUtils.isNavigationBarHidden(context)) {
                    BaseActivity.this.getWindow().getDecorView().setPadding(0, 0, 0, systemBars.bottom);
                } else {
                    BaseActivity.this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                }
                // Insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });
    }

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
            setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        }
    }

    private void setStatusBarTransparentAndBlackFont() {
        Window w = getWindow();
        View view = getWindow().getDecorView();
        // 1024 is SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, which lets content draw beneath the
        // transparent status bar.
        view.setSystemUiVisibility(1024);
        w.setStatusBarColor(0);
        w.setNavigationBarColor(getResources().getColor(ColorRes.navigation_bar_color));
        int flags = view.getSystemUiVisibility();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS (0x80000000). Without it the status and navigation bar
        // colors set here are not applied.
        w.addFlags(-2147483648);
        boolean isDarkMode = DisplayUtils2.isDarkModeEnabled(this);
        if (isDarkMode) {
            // -8209 is ~(8192 | 16). It clears the light status bar and light navigation bar flags
            // so the icons turn light on a dark background. Light mode instead sets 8192 for dark
            // status bar icons.
            flags &= -8209;
        } else {
            flags |= 8192;
        }
        view.setSystemUiVisibility(flags);
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparentAndBlackFont();
        try {
            // If the COUI overlay throws, a plain dark or light theme is applied instead so the
            // activity still starts.
            COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        } catch (Exception e) {
            ORiderLog.e("BaseActivity", "COUIThemeOverlay failed: " + e.getMessage());
            applyFallbackTheme();
        }
        applyEdgeToEdgeInsets(this);
        // 1 is SCREEN_ORIENTATION_PORTRAIT.
        setRequestedOrientation(1);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onResume() {
        super.onResume();
    }

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }
}
