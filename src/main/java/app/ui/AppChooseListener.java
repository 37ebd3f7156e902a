/*
 * Callbacks reporting a selected app with its list position, plus four no-argument click events.
 */
package app.ui;

import com.oplus.obteRo.workbench.appchoose.bean.AppInfo;

public interface AppChooseListener {
    void onAppSelected(AppInfo appInfo, int selectedPosition);
    void onExitClick();
    void onSettingClick();
    void onAppChooseClick();
    void onFullscreenClick();
}
