/*
 * The public constructor registers the library's base-adapter mapper as its only mapper, so
 * lookups here go through that mapper alone.
 */
package com.oplus.obteRo.common;

import androidx.databinding.MergedDataBinderMapper;

/**
 * Mapper of the common module. The module has no binding layouts of its own; it depends on the
 * base adapters only.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
