/*
 * Maps app chooser drawable ids onto fields. The top and bottom list masks come in four variants
 * each, one for day and three for night styles, so a caller picks one per position by appearance.
 * Back icon and selected card background follow.
 */
package res;

import com.oplus.obteRo.R;

/** Drawables of the app chooser: list masks by day and by dark-mode style, back icon, card. */
public final class Drawables {
    /**
     * Top mask variants: day, then night enhance, moderate and soft.
     */
    public static int maskTopDay = R.drawable.app_choose_mask_top_day;
    public static int maskTopNightEnhance = R.drawable.app_choose_mask_top_night_enhance;
    public static int maskTopNightModerate = R.drawable.app_choose_mask_top_night_moderate;
    public static int maskTopNightSoft = R.drawable.app_choose_mask_top_night_soft;
    /**
     * Bottom mask variants in the same order as the top ones.
     */
    public static int maskBottomDay = R.drawable.app_choose_mask_bottom_day;
    public static int maskBottomNightEnhance = R.drawable.app_choose_mask_bottom_night_enhance;
    public static int maskBottomNightModerate = R.drawable.app_choose_mask_bottom_night_moderate;
    public static int maskBottomNightSoft = R.drawable.app_choose_mask_bottom_night_soft;
    public static int backIconDay = R.drawable.app_choose_back_day;
    public static int backIconNight = R.drawable.app_choose_back_night;
    public static int selectedCardBackground = R.drawable.app_choose_selected_card_background;

    private Drawables() {
    }
}
