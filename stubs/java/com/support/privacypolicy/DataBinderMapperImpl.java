// Stand-in for the data-binding mapper of the vendor UI library module com.support.privacypolicy. No binding
// layout of that module is used by this app, so it hands on to the base adapters only.
package com.support.privacypolicy;

import androidx.databinding.MergedDataBinderMapper;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
