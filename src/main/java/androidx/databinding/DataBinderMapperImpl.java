/*
 * The package-private constructor adds one mapper, the app module's generated mapper, and the
 * merged base class answers binding lookups through it.
 */
package androidx.databinding;

/**
 * The app's merged mapper that DataBindingUtil loads by this name: it starts from the root module
 * mapper, whose dependencies (common, workbench, the UI library modules) MergedDataBinderMapper
 * walks in turn.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.oplus.obteRo.DataBinderMapperImpl());
    }
}
