/*
 * Loads an app-list configuration from a fixed XML file on the device and caches the parsed result
 * in static state. init or the first getConfig call runs loadConfig, which reparses only when the
 * file's modification time is newer than the last load; a missing or unreadable file leaves an
 * empty ConfigData rather than null. parseConfig walks the XML with a pull parser, sorting App
 * entries into the support, foreign-support or whitelist lists, and the public getters read those
 * lists from the cached object.
 */
package app.obtero;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.obtero.AppEntry;
import com.obtero.ConfigData;

public abstract class ConfigUtils {
    private static final String CONFIG_DIR = "/my_stock/etc/";
    private static final String CONFIG_FILE = "oplus_obtero_config.xml";
    private static final String PATH_TO_CONFIG_FILE = CONFIG_DIR + CONFIG_FILE;
    private static final String TAG = "ConfigUtils";

    private static Context appContext;
    private static ConfigData config;
    /**
     * Modification time of the file that produced config; it keeps its old value when the file is
     * missing or the stream cannot be read.
     */
    private static long lastLoadTime = 0;

    /**
     * 判断是否存在外部配置文件
     */
    public static boolean hasConfigFile() {
        File configFile = new File(PATH_TO_CONFIG_FILE);
        return configFile.exists() && configFile.isFile();
    }

    /**
     * 将应用列表转为字符串数组
     */
    public static String[] toConfigStrings(List<AppEntry> list) {
        // Each entry becomes "name,package,icon", e.g. an app with no icon gives
        // "Clock,com.example.clock," with a trailing comma; a null name or package is appended as
        // the text null.
        if (list == null || list.isEmpty()) {
            return new String[0];
        }
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            AppEntry item = list.get(i);
            StringBuilder builder = new StringBuilder();
            builder.append(item.getName()).append(",");
            builder.append(item.getPackageName()).append(",");
            if (item.getIcon() != null) {
                builder.append(item.getIcon());
            } else {
                builder.append("");
            }
            array[i] = builder.toString();
        }
        return array;
    }

    private static List<String> extractPackages(List<com.obtero.AppEntry> apps) {
        List<String> packages = new ArrayList<>();
        if (apps != null) {
            for (com.obtero.AppEntry app : apps) {
                // Whitelist entries without a package name are dropped rather than added as null
                // or empty strings.
                if (app.getPackageName() != null && !app.getPackageName().isEmpty()) {
                    packages.add(app.getPackageName());
                }
            }
        }
        return packages;
    }

    /**
     * Synchronized, so concurrent loads run one after another instead of interleaving writes to
     * config and lastLoadTime.
     */
    private static synchronized void loadConfig() {
        try {
            File configFile = new File(PATH_TO_CONFIG_FILE);
            if (!configFile.exists()) {
                Log.w(TAG, "Configuration file does not exist : " + PATH_TO_CONFIG_FILE);
                config = new ConfigData();
                return;
            }

            // 仅配置文件发生变化时，才加载配置数据
            long currentLastModified = configFile.lastModified();
            // Skips reparsing when a config is cached and the file is not newer, e.g. lastLoadTime
            // 1000 and lastModified 1000 keep the cached data.
            if (config != null && currentLastModified <= lastLoadTime) {
                return;
            }

            Log.i(TAG, "Load configuration file: " + PATH_TO_CONFIG_FILE);
            try (FileInputStream fis = new FileInputStream(configFile)) {
                config = parseConfig(fis);
                // parseConfig catches its own XML errors, so a malformed file still counts as
                // loaded here and is not reparsed until its modification time changes.
                lastLoadTime = currentLastModified; // 更新缓存时间戳
                Log.i(TAG, "Configuration loaded success: " + config.getSummary());
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse configuration file", e);
                config = new ConfigData();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load configuration ：" , e);
            config = new ConfigData();
        }
    }

    private static com.obtero.ConfigData parseConfig(InputStream inputStream) {
        com.obtero.ConfigData config = new com.obtero.ConfigData();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            String currentTag = "";
            com.obtero.AppEntry currentApp = null;
            List<com.obtero.AppEntry> currentList = null;

            // A small state machine: a list tag selects currentList, App starts an entry, any
            // other tag inside an App names the field the following text fills, and the closing
            // App tag stores the entry.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("SupportApps".equals(tagName)) {
                            currentList = config.getSupportApps();
                        } else if ("ForeignSupportApps".equals(tagName)) {
                            currentList = config.getForeignSupportApps();
                        } else if ("WhitelistConfig".equals(tagName)) {
                            currentList = config.getWhitelistApps();
                        } else if ("App".equals(tagName)) {
                            currentApp = new com.obtero.AppEntry();
                        } else if (currentApp != null) {
                            currentTag = tagName;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        if (currentTag != null && !currentTag.isEmpty() && currentApp != null) {
                            // Whitespace-only text, such as indentation between tags, trims to
                            // empty and is skipped.
                            String text = parser.getText().trim();
                            if (!text.isEmpty()) {
                                applyField(currentApp, currentTag, text);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // 当前<App>标签结束，则将AppEntry添加至指定的集合中
                        if ("App".equals(tagName) && currentApp != null && currentList != null) {
                            currentList.add(currentApp);
                            currentApp = null;
                        }
                        // Clearing the field name on every closing tag keeps text after </name>
                        // from being written into the field again.
                        currentTag = "";
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            // On an error the partly filled config is still returned, keeping the entries parsed
            // before the failure.
            Log.e(TAG, "XML parsing failed !", e);
        }

        return config;
    }

    private static void applyField(com.obtero.AppEntry app, String tag, String text) {
        switch (tag) {
            case "name":
                app.setName(text);
                break;
            case "icon":
                app.setIcon(text);
                break;
            case "package":
                app.setPackageName(text);
                break;
        }
    }

    public static com.obtero.ConfigData getConfig() {
        // Loads lazily only while config is null; once it is set, later file changes are picked up
        // only by another init call.
        if (config == null) {
            loadConfig();
        }
        return config;
    }

    public static List<com.obtero.AppEntry> getSupportApps() {
        return getConfig().getSupportApps();
    }

    public static List<com.obtero.AppEntry> getForeignSupportApps() {
        return getConfig().getForeignSupportApps();
    }

    public static List<String> getWhitelistPackages() {
        return extractPackages(getConfig().getWhitelistApps());
    }

    /**
     * Each call runs the modification check again, so calling init again rereads the file if it
     * changed since the last load.
     */
    public static void init(Context context) {
        if(context != null) {
            appContext = context.getApplicationContext();
            loadConfig();
        }
    }

}
