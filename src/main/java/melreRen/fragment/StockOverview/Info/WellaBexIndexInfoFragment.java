/*
 * Extends the base index info screen with its own layout and three extra views: a status text, a
 * container and an icon. initViews and applyTheme each run the parent's step first, then find or
 * scale the extra views. onDataLoaded also lets the parent refresh first, then sets the icon for
 * the current service and symbol.
 */
package melreRen.fragment.StockOverview.Info;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import regions.RegionLookup;

public class WellaBexIndexInfoFragment extends IndexInfoFragment {

    private TextView statusText = null;
    protected ImageView iconView = null;
    private LinearLayout container = null;

    /**
     * Refreshes all displayed content including icon.
     */
    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();

        // serviceId and symbolId are inherited, and iconView must already be found by initViews.
        int icon = RegionLookup.getRegion(serviceId, symbolId).uiGetSmallIconRes();
        // -1 means the region has no small icon, and the view keeps whatever image it already had.
        if (icon != -1) {
            iconView.setImageResource(icon);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wellabex_index_info;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        super.initViews(inflater, rootView);

        statusText = (TextView) rootView.findViewById(R.id.index_status_text);
        container = (LinearLayout) rootView.findViewById(R.id.index_container);
        iconView = (ImageView) rootView.findViewById(R.id.stock_icon);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        super.applyTheme(rootView, adapter);

        // This builds a scaled adapter from the context instead of using the adapter passed in, so
        // these views are scaled apart from the parent's views.
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        scaledAdapter.adaptView(container);
        scaledAdapter.adaptTextView(statusText);
        scaledAdapter.adaptView(iconView);
    }
}
