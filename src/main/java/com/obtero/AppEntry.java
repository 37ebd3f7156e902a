/*
 * Plain mutable holder of three strings, each null until its setter is called. No field is checked
 * or trimmed.
 */
package com.obtero;

/**
 * One App element of the config file: its name, package and icon fields.
 */
public class AppEntry {
    private String name;
    private String packageName;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
