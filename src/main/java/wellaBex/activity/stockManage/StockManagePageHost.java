/*
 * Reads the layout resource named by the fragment tag's android:layout attribute during inflation
 * and inflates it as its view. onInflate runs only when the fragment is declared in XML; when it
 * is created in code, pageLayout stays 0.
 */
package wellaBex.activity.stockManage;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The host fragment in the fragmentContainer of the stock-manage edit and detail screens: its view
 * is the layout its android:layout attribute names, whose fragment tag makes the screen's page
 * fragment its first child (the screens look the page up there).
 */
public class StockManagePageHost extends Fragment {
    private int pageLayout;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // With a one-element attribute array, index 0 is android:layout; getResourceId returns 0
        // when the tag lacks it.
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout});
        pageLayout = values.getResourceId(0, 0);
        // A TypedArray must be recycled after reading.
        values.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(pageLayout, container, false);
    }
}
