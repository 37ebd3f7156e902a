package searchindex

/**
 * One settings-search entry: the titles of its screen path ([ids]), the intent action that opens
 * it, its own title, the package that handles the action and the preference key.
 */
class SearchIndexRow(
    val ids: IntArray,
    val action: String,
    val titleRes: Int,
    val packageName: String,
    val key: String,
)
