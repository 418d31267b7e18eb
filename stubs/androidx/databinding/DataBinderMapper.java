// Stand-in for the data-binding runtime's DataBinderMapper (the data-binding runtime, androidx.databinding:databinding-runtime, is served by no registry reachable here).
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Maps an inflated layout to its generated binding class. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** The layout id for a "layout/name_0" root tag, or 0 if this mapper does not know it. */
    public int getLayoutId(String tag) {
        return 0;
    }

    public String convertBrIdToString(int id) {
        return null;
    }

    /** Mappers of other modules this one relies on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
