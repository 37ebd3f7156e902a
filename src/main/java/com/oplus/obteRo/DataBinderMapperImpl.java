/*
 * Data binding mapper that owns no binding layouts itself and delegates to the mappers of its
 * library modules. The framework gets those ten mappers from collectDependencies. The lookup
 * tables here are empty, so getDataBinder returns null and getLayoutId returns 0 for every input.
 */
package com.oplus.obteRo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so get returns the default 0 for every layout id and neither tag check can throw.
   */
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);
  
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    if (tagRequiredIds.get(layoutId) > 0 && 
      view.getTag() == null)
      throw new RuntimeException("view must have a tag"); 
    return null;
  }
  
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array yields null before views[0] is touched.
    if (views == null || views.length == 0)
      return null; 
    if (tagRequiredIds.get(layoutId) > 0 && views[0].getTag() == null)
      throw new RuntimeException("view must have a tag"); 
    return null;
  }
  
  public List collectDependencies() {
    // The capacity of 10 matches the ten mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<>(10);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.oplus.obteRo.common.DataBinderMapperImpl());
    result.add(new com.oplus.obteRo.workbench.DataBinderMapperImpl());
    result.add(new com.support.autocomplete.DataBinderMapperImpl());
    result.add(new com.support.card.DataBinderMapperImpl());
    result.add(new com.support.component.DataBinderMapperImpl());
    result.add(new com.support.emptyview.DataBinderMapperImpl());
    result.add(new com.support.privacypolicy.DataBinderMapperImpl());
    result.add(new com.support.scanview.DataBinderMapperImpl());
    result.add(new com.support.searchhistory.DataBinderMapperImpl());
    return result;
  }
  
  public int getLayoutId(String tag) {
    if (tag == null)
      return 0; 
    Integer layoutId = (Integer)LayoutIdMap.layoutIds.get(tag);
    return (layoutId == null) ? 0 : layoutId.intValue();
  }
  
  /**
   * Maps binding ids to names: 0 gives "_all", 1 gives "viewModel", and any other id yields null
   * from the SparseArray.
   */
  public String convertBrIdToString(int localId) {
    return (String)BrIdMap.brIds.get(localId);
  }
  
  private static abstract class BrIdMap {
    static final SparseArray brIds = new SparseArray(2);
    
    static {
      brIds.put(0, "_all");
      brIds.put(1, "viewModel");
    }
  }
  
  /**
   * Empty map, so getLayoutId also falls back to 0 for every non-null tag.
   */
  private static abstract class LayoutIdMap {
    static final HashMap layoutIds = new HashMap<>(0);
  }
}
