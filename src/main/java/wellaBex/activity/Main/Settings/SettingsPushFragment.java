/*
 * Settings section with two alert rows, price/volume and news, that forwards taps to a
 * host-supplied PushListener. initViews looks up the two row layouts, and setupListeners attaches
 * one shared click handler to both. applyTheme scales the header, rows, labels, icons and arrows
 * through the ScreenAdapter. The fragment stores no alert settings itself; what a tap opens is
 * left to the listener. The listener must be set before the first tap, because the handler calls
 * it without a null check.
 */
package wellaBex.activity.Main.Settings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class SettingsPushFragment extends MBkUIFragment {
    private PushListener listener;
    private RelativeLayout priceVolAlertLayout;
    private RelativeLayout newsAlertLayout;

    public interface PushListener {
        void onNewsAlertClick();
        void onPriceVolAlertClick();
    }

    public void setPushListener(PushListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_main_settings_push;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        priceVolAlertLayout = rootView.findViewById(R.id.relativeLayout_PriceVolAlert);
        newsAlertLayout = rootView.findViewById(R.id.relativeLayout_NewsAlert);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        priceVolAlertLayout.setOnClickListener(clickListener);
        newsAlertLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        bindAlertViews(rootView, adapter);

    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void onQuoteDisconnected() {

    }

    /**
     * One handler serves both rows and tells them apart by view id, so the two rows must keep
     * distinct ids. Taps from any other view skip the listener and are only tracked. Each click is
     * reported to the analytics auto-track helper after the listener call.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();

            if(id == priceVolAlertLayout.getId()) {
                listener.onPriceVolAlertClick();
            } else if(id == newsAlertLayout.getId()) {
                listener.onNewsAlertClick();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Scales the alert header first, then each row's container, label, leading icon and trailing
     * enter arrow. The row layouts come from fields set in initViews, so initViews must have run
     * before this is called.
     */
    private void bindAlertViews(View rootView, ScreenAdapter adapter) {
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Alert));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_Alert));

        adapter.adaptView(priceVolAlertLayout);
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_PriceVolAlert));
        adapter.adaptView(rootView.findViewById(R.id.imbtn_PriceVolAlert_Icon));
        adapter.adaptView(rootView.findViewById(R.id.imbtn_PriceVolAlert_enter));

        adapter.adaptView(newsAlertLayout);
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_NewsAlert));
        adapter.adaptView(rootView.findViewById(R.id.imbtn_NewsAlert_Icon));
        adapter.adaptView(rootView.findViewById(R.id.imbtn_NewsAlert_enter));
    }
}
