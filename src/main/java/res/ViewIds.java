/*
 * Maps view ids from several layouts onto fields so callers can find views without the generated
 * class. The fields mix naming styles: the earlier ones keep the snake_case of the id resource,
 * the later ones use camelCase, so a name here need not match the resource name. Each field holds
 * exactly one id and none depend on another.
 */
package res;

import com.oplus.obteRo.R;

/** View ids of the dock bar, the workbench and the app chooser layouts. */
public final class ViewIds {
    public static int appIcon = R.id.iv_app_icon;
    public static int dock_bar_item_selection_line = R.id.dock_bar_item_selection_line;
    public static int dock_bar_view = R.id.dock_bar_view;
    public static int dock_bar_container = R.id.dock_bar_container;
    public static int main_container = R.id.main_container;
    /**
     * Five ids sharing the app exit prefix, kept together.
     */
    public static int content_app_exit = R.id.content_app_exit;
    public static int img_app_exit_icon = R.id.img_app_exit_icon;
    public static int txt_app_exit = R.id.txt_app_exit;
    public static int txt_app_exit_btn = R.id.txt_app_exit_btn;
    public static int txt_app_exit_msg = R.id.txt_app_exit_msg;
    /**
     * Overlay container and its icon, side by side.
     */
    public static int loading_overlay = R.id.loading_overlay;
    public static int loading_overlay_icon = R.id.loading_overlay_icon;
    /**
     * From here on field names are camelCase while the ids they hold keep snake_case.
     */
    public static int appRecyclerView = R.id.app_recycler_view;
    public static int backIcon = R.id.back_icon;
    public static int confirmButton = R.id.confirm_button;
    public static int contentContainer = R.id.content_container;
    public static int deleteBackground = R.id.delete_background;
    public static int firstHeader = R.id.first_header;
    public static int hintText = R.id.hint_text;
    public static int manageHeader = R.id.manage_header;
    public static int maskBottom = R.id.mask_bottom;
    public static int maskTop = R.id.mask_top;
    public static int menuCancel = R.id.menu_cancel;
    public static int menuConfirm = R.id.menu_confirm;
    public static int menuSearch = R.id.menu_search;
    public static int searchAnimation = R.id.search_animation;
    public static int searchBar = R.id.search_bar;
    public static int searchPanel = R.id.search_panel;
    public static int selectedCard = R.id.selected_card;
    public static int selectedContainer = R.id.selected_container;
    public static int selectedRecyclerView = R.id.selected_recycler_view;
    public static int subtitleText = R.id.subtitle_text;
    public static int toolbar = R.id.toolbar;

    private ViewIds() {
    }
}
