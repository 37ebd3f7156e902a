package com.oplus.obteRo;

public abstract class StyleIds {
    /**
     * Each name suffix is the hex form of its value: 0x7f130036 = 2131951670.
     */
    public static int style_7f130036 = 2131951670;
    public static int style_7f130038 = 2131951672;
    /** Fallback themes of BaseActivity (pinned in public.xml). */
    public static int darkTheme = style_7f130036;
    public static int lightTheme = style_7f130038;
}
