/*
 * Holds three final lists that start empty. Each getter returns the live list, so callers add to
 * it directly. getSummary reports only the sizes, for example "supportApps=2,
 * foreignSupportApps=0, whitelistApps=1".
 */
package com.obtero;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed config file: the three App lists, filled in place by the parser.
 */
public class ConfigData {
    private final List<AppEntry> supportApps = new ArrayList<>();
    private final List<AppEntry> foreignSupportApps = new ArrayList<>();
    private final List<AppEntry> whitelistApps = new ArrayList<>();

    public List<AppEntry> getSupportApps() {
        return supportApps;
    }

    public List<AppEntry> getForeignSupportApps() {
        return foreignSupportApps;
    }

    public List<AppEntry> getWhitelistApps() {
        return whitelistApps;
    }

    public String getSummary() {
        return "supportApps=" + supportApps.size() + ", foreignSupportApps=" + foreignSupportApps.size()
                + ", whitelistApps=" + whitelistApps.size();
    }
}
