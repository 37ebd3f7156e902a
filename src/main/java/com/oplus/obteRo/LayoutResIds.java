package com.oplus.obteRo;

/**
 * Layout resource ids kept as literals. They must match the packaged resources.
 */
public abstract class LayoutResIds {
    public static int listItemLayoutId = 2130903049;
    public static int headerLayoutId = 2130903051;

    public static int dialogLayoutId = 2130903052;
}
