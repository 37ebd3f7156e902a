/*
 * Base activity that styles the system bars, applies a theme overlay with a fallback theme, pads
 * the content above the navigation bar and locks the screen to portrait. onCreate runs these steps
 * in a fixed order: bar colors and visibility flags first, then the theme, then the insets
 * listener, then orientation. Subclasses get the whole setup by calling super.onCreate, as
 * CardDialogActivity does.
 */
package com.oplus.obteRo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;

import color.ColorRes;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import context.ContextUtils;
import display.DisplayUtils2;

public class BaseActivity extends AppCompatActivity {
  /**
   * Pads the decor view's bottom by the navigation bar inset each time insets are dispatched, so
   * content is not drawn under the bar. When the bar is hidden, the padding is reset to 0.
   */
  private void setupNavigationBarPadding(final Context context) {
    getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
          public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            Insets systemInsets = insets.getInsets(WindowInsets.Type.navigationBars());
            if (!ContextUtils.isNavigationBarHidden(context)) {
              BaseActivity.this.getWindow().getDecorView().setPadding(0, 0, 0, systemInsets.bottom);
            } else {
              BaseActivity.this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            } 
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
          }
        });
  }
  
  private void applyFallbackTheme() {
    try {
      // Picks the dark or light style to match the current night mode. Any exception falls back to
      // the platform light theme, so the activity still ends up with a theme.
      if (DisplayUtils2.isDarkModeEnabled(this)) {
        setTheme(StyleIds.darkTheme);
      } else {
        setTheme(StyleIds.lightTheme);
      } 
      Log.d("BaseActivity", "Applied fallback theme successfully");
    } catch (Exception ex) {
      Log.e("BaseActivity", "Fallback theme failed, using default: " + ex.getMessage());
      setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    } 
  }
  
  private void setStatusBarTransparentAndBlackFont() {
    final Window window = getWindow();
    View decor = getWindow().getDecorView();
    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    window.setStatusBarColor(0);
    window.setNavigationBarColor(getResources().getColor(ColorRes.navigation_bar_color));
    // The flags are read back after the fullscreen layout flag was set above, so the edit below
    // keeps that flag.
    int systemUiVisibility = decor.getSystemUiVisibility();
    boolean disableLightStatusBar = getResources().getBoolean(BooleanRes.disableLightStatusBar);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // In dark mode, bits are cleared with the mask. In light mode, one flag is set, or a different
    // one when the boolean resource turns the light status bar off.
    if (DisplayUtils2.isDarkModeEnabled(this)) {
      systemUiVisibility &= 0xFFFFDFEF;
    } else if (!disableLightStatusBar) {
      systemUiVisibility |= 0x2000;
    } else {
      systemUiVisibility |= 0x100;
    } 
    decor.setSystemUiVisibility(systemUiVisibility);
  }
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Bar styling runs before the theme overlay. If the overlay throws, applyFallbackTheme chooses
    // a dark or light style instead.
    setStatusBarTransparentAndBlackFont();
    try {
      COUIThemeOverlay.getInstance().applyThemeOverlays(this);
    } catch (Exception ex) {
      Log.e("BaseActivity", "COUIThemeOverlay failed: " + ex.getMessage());
      applyFallbackTheme();
    } 
    setupNavigationBarPadding(this);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
  
  protected void onResume() {
    super.onResume();
  }
  
  protected void onDestroy() {
    super.onDestroy();
  }
}
