/*
 * Maps the chooser's string ids onto fields: exit dialog texts, manage mode title and hints,
 * search hint, the four category headers and the loading message. searchHint points to the same
 * resource as SearchRes.searchHint, so either field may be used.
 */
package res;

import com.oplus.obteRo.R;

/** Texts of the app chooser (AppChooseSettingFragment). */
public final class Strings {
    public static int exitDialogTitle = R.string.app_choose_exit_title;
    public static int cancel = R.string.app_choose_cancel;
    public static int exitDialogConfirm = R.string.app_choose_exit_confirm;
    public static int manageTitle = R.string.app_choose_manage_title;
    public static int selectedCount = R.string.app_choose_selected_count;
    public static int manageHint = R.string.app_choose_manage_hint;
    public static int searchHint = R.string.app_choose_search_hint;
    public static int categoryProfession = R.string.app_choose_category_profession;
    public static int categoryCommunication = R.string.app_choose_category_communication;
    public static int categoryRecreation = R.string.app_choose_category_recreation;
    public static int categoryOther = R.string.app_choose_category_other;
    public static int loading = R.string.app_choose_loading_message;

    private Strings() {
    }
}
