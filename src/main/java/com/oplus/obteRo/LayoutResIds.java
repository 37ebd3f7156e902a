package com.oplus.obteRo;

/**
 * String-array resource ids kept as literals. They must match the packaged resources.
 */
public abstract class LayoutResIds {
    public static int supportAppsForeign = 2130903049;
    public static int supportAppsCn = 2130903051;

    public static int supportAppsWhitelist = 2130903052;
}
