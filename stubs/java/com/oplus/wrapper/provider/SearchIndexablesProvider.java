// Stand-in for the vendor wrapper com.oplus.wrapper.provider.SearchIndexablesProvider (the base of
// a settings-search index provider). It is the platform's android.provider.SearchIndexablesProvider,
// which answers the settings/indexables_xml_res, settings/indexables_raw and
// settings/non_indexables_key queries through the three abstract query methods.
package com.oplus.wrapper.provider;

public abstract class SearchIndexablesProvider extends android.provider.SearchIndexablesProvider {
}
