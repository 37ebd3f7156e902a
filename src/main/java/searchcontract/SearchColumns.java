/*
 * Aliases of two platform column arrays: one for indexable raw rows, one for keys excluded from
 * indexing.
 */
package searchcontract;

import android.provider.SearchIndexablesContract;

/**
 * Cursor columns of the settings-search index, as the settings app reads them.
 */
public abstract class SearchColumns {
    public static final String[] RAW_COLUMNS = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;

    public static final String[] NON_INDEXABLE_KEYS_COLUMNS = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;
}
