/*
 * Keeps the list of running app names. Whenever that list changes, it refreshes two desk widgets
 * and saves the list, but only while the main switch setting reads 1. AppRunningList calls its
 * listener after every clear or add, and the constructor registers resetObteRoCards as that
 * listener. The single instance is created with double-checked locking and keeps the first context
 * passed in.
 */
package app.valmera;

import android.content.Context;
import android.util.Log;

import com.oplus.obteRo.provider.DeskCardWidget2By2Provider;
import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;

import store.AppListStore;
import app.obtero.helper.SettingsHelper;
import constant.SettingKey;

import java.util.ArrayList;
import java.util.List;

public class ObteRoManager {
    /**
     * update rider mode widget card when running app list changed
     */
    private interface ChangeListener{
        void onChange();
    }
    /**
     * Notifies after every mutation, even when the added list is empty, and getApps hands out the
     * live backing list rather than a copy.
     */
    private static class AppRunningList{
        private  final ArrayList<String> appList = new ArrayList<>();
        private ObteRoManager.ChangeListener listener;
        public AppRunningList() {
        }
        private void notifyListener(){
            ObteRoManager.ChangeListener changeListener = this.listener;
            if (changeListener!=null){
                changeListener.onChange();
            }
        }
        public void addApps(List<String> apps){
            this.appList.addAll(apps);
            this.notifyListener();
        }
        public void clearApps(){
            this.appList.clear();
            this.notifyListener();
        }
        public ArrayList<String> getApps(){
            return this.appList;
        }
        public void setListener(ObteRoManager.ChangeListener listener){
            this.listener = listener;
        }

    }
    private final AppRunningList runningApps = new AppRunningList();
    private boolean isDataChanged = false;
    private static volatile ObteRoManager instance = null;
    private static Context appContext;
    private ObteRoManager(){
        runningApps.setListener(this::resetObteRoCards);
    }
    public static ObteRoManager getInstance(Context context){
        if (instance==null) {
            synchronized (ObteRoManager.class){
                if (instance==null) {
                    instance = new ObteRoManager();
                    appContext = context;
                }
            }
        }
        return instance;
    }

    /**
     * Reads the main switch on every change. With any value other than 1, nothing is refreshed or
     * saved and the data-change flag keeps its previous value.
     */
    private void resetObteRoCards(){
        if (SettingsHelper.getSystemSetting(appContext, SettingKey.MAIN_SWITCH)==1){
            // refresh the 2by2 and 4by2 desk widgets and pass on the running app list
            DeskCardWidget2By2Provider.updateWidget(appContext, false);
            DeskCardWidget4By2Provider.refreshWidget(appContext, false);
            AppListStore.saveAppList(appContext, this.getAppRunningList());
            this.setDataChange(true);
        }
    }

    public ArrayList<String> getAppRunningList(){
        Log.d("obteRo_AppRunningManager", "getAppRunningList : " + runningApps.getApps().toString());
        return this.runningApps.getApps();
    }
    /**
     * Clearing and then adding fires the listener twice: for ["a","b"], the first call sees [] and
     * the second sees [a, b], so the last saved list is the new one.
     */
    public void updateAppList(List<String> list){
        this.runningApps.clearApps();
        this.runningApps.addApps(list);
    }

    public void setDataChange(boolean changed){
        Log.d("obteRo_AppRunningManager", "setDataChange");
        this.isDataChanged = changed;
    }
}
