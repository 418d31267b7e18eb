/*
 * Settings fragment with a single toggle that mirrors and writes the app's use-fingerprint flag in
 * AppSettings. The base fragment's hooks split the work: initViews reads the flag into the toggle,
 * setupListeners attaches the writer, and applyTheme runs the views through the screen adapter.
 * The data, connection and refresh hooks are left empty.
 */
package wellaBex.activity.FingerPrint;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.AppSettings;
import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;

public class FingerPrintSwitchFragment extends MBkUIFragment {

    private ToggleButton toggleButton = null;

    /**
     * Writes the new state on every change, including changes made in code, and reports the toggle
     * to analytics as a click.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            AppSettings.getInstance2(getActivity()).setUseFingerPrint(isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_fingerprint_switch;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        toggleButton = view.findViewById(R.id.toggleButton_fingerprint_switch_fragment);
        // The toggle was just looked up and has no listener from this class yet, so setting the
        // saved state here writes nothing back to the settings.
        toggleButton.setChecked(AppSettings.getInstance2(getActivity()).isUseFingerPrint());
    }

    @Override
    protected void setupListeners(View view) {
        toggleButton.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(view);
        screenAdapter.adaptView(view.findViewById(R.id.ivfingerprint_fragment_switch_illustration));
        screenAdapter.adaptView(view.findViewById(R.id.rlfingerprint_fragment_switchlayout));
        screenAdapter.adaptView(toggleButton);
        screenAdapter.adaptTextView((TextView) view.findViewById(R.id.tvfingerprint_fragment_switch_title));
        screenAdapter.adaptTextView((TextView) view.findViewById(R.id.tvfingerprint_fragment_switch_content));
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentMngr, View view) {
    }

    @Override
    protected void onDataReady() {
        //Not implement!
    }

    @Override
    protected void onQuoteDisconnected() {
        //Not implement!
    }

    /**
     * Nothing to refresh: the toggle is read from the settings only in initViews.
     */
    @Override
    public void refreshView() {

    }
}
