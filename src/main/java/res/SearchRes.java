/*
 * Holds one string id; Strings.searchHint points to the same resource.
 */
package res;

import com.oplus.obteRo.R;

/** Texts of the app chooser's search bar. */
public final class SearchRes {
    public static int searchHint = R.string.app_choose_search_hint;

    private SearchRes() {
    }
}
