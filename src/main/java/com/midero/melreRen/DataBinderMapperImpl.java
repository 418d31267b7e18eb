/*
 * Maps a layout resource id to its generated data-binding class. A single layout is registered, in
 * a lookup from its resource id to a small internal number. getDataBinder looks up the id,
 * requires the root view to carry a tag, and builds SymbolAddItemBindingImpl only when that tag
 * equals the expected layout tag string. Layouts that are not registered give null, so the lookup
 * can fall through to the base-adapter mapper declared in collectDependencies.
 */
package com.midero.melreRen;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;

import braleza.SymbolAddItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_MBKUILAYOUTFRAGMENTMETROSYMBOLADDITEM = 1;

    private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(1);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mbkui_layout_fragment_metro_symbol_add_item, LAYOUT_MBKUILAYOUTFRAGMENTMETROSYMBOLADDITEM);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray returns 0 for an unknown key, and the registered value is 1, so the > 0
        // check passes only for the one layout this mapper owns.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_MBKUILAYOUTFRAGMENTMETROSYMBOLADDITEM: {
                    // A registered id with a different tag is rejected with an exception rather
                    // than a null return, which surfaces a layout and binding mismatch at once.
                    if ("layout/mbkui_layout_fragment_metro_symbol_add_item_0".equals(tag)) {
                        return new SymbolAddItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for mbkui_layout_fragment_metro_symbol_add_item is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        // In the multi-view form, only the first view's tag is checked for the registered layout,
        // and no binding is built here for any layout, so the method returns null once the checks
        // pass.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
