// Stand-in for the data-binding runtime's DataBinderMapper (the data-binding runtime, androidx.databinding:databinding-runtime, is served by no registry reachable here).
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Maps an inflated layout to its generated binding class. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** Mappers of other modules this one relies on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
