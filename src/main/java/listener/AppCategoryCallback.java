/*
 * Callback for sorting the installed apps; a single call delivers the whole AppCategoryInfo.
 */
package listener;

import app.category.AppCategoryInfo;

/** Receives the installed apps sorted into the chooser's categories. */
public interface AppCategoryCallback {
    void onCategoryResult(AppCategoryInfo appCategoryInfo);
}
