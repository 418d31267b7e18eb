/*
 * Quote-settings section holding a shake on/off checkbox and a field-order row. initViews finds
 * the views and opens the app's shared preferences. setupListeners wires the checkbox to
 * AppSettings and the row to a host-supplied FieldOrderListener. onDataReady copies the stored
 * shake setting into the checkbox, and applyTheme scales both groups of views through the
 * ScreenAdapter. The shake value is read and written only through the AppSettings instance for the
 * current activity.
 */
package wellaBex.activity.Main.Settings;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.AppSettings;
import app.MenuListBuilder;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;

public class SettingsQuoteFragment extends MBkUIFragment {
    private CheckBox shakeCheckBox;
    private RelativeLayout fieldOrderLayout;

    private FieldOrderListener fieldOrderListener;

    public interface FieldOrderListener {
        void onFieldOrderClick();
    }

    public void setFieldOrderListener(FieldOrderListener listener) {
        this.fieldOrderListener = listener;
    }

    private FunctionChange_PopupWindow.SelectListener functionChangeCallback = (byte currentFun, String requestedSymbol, int segmentHint) -> {

    };

    /**
     * Builds popup menu items by passing the current function, symbol code and count unchanged to
     * the MenuListBuilder singleton.
     */
    private FunctionChange_PopupWindow.ItemProvider functionChangeProvider = (byte currentFun, String symbolCode, int funcCount) -> MenuListBuilder.getInstance().buildMenuItems(currentFun, symbolCode, funcCount);

    private SharedPreferences preferences = null;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_main_settings_quote;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        shakeCheckBox = rootView.findViewById(R.id.checkBox_Shake);
        fieldOrderLayout = rootView.findViewById(R.id.rl_field_order_setting);

        // Needs the fragment to be attached, since getActivity() supplies the Context for the
        // preferences lookup.
        preferences = getActivity().getSharedPreferences("TheAppInfo", 0);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        shakeCheckBox.setOnCheckedChangeListener(shakeCheckedListener);
        fieldOrderLayout.setOnClickListener(fieldOrderClickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        bindQuoteViews(rootView, adapter);
        bindFieldOrderViews(rootView, adapter);

    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {
        // Reflects the saved shake setting. If shakeCheckedListener is already attached and the
        // state actually changes, setChecked fires it. The listener then writes the same value
        // back to AppSettings and records an analytics click.
        shakeCheckBox.setChecked(AppSettings.getInstance2(getActivity()).isShakeWork());
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    /**
     * Persists the new checked state only when the event comes from the shake checkbox. If this
     * listener were reused on another button, that button's changes would still be tracked but not
     * saved.
     */
    private CompoundButton.OnCheckedChangeListener shakeCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView.getId() == shakeCheckBox.getId()) {
                AppSettings.getInstance2(getActivity()).setShakeWork(isChecked);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * Calls the host's field-order listener without a null check, so setFieldOrderListener has to
     * be called before the row can be tapped. The click is tracked either way.
     */
    private View.OnClickListener fieldOrderClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if(v.getId() == fieldOrderLayout.getId()) {
                fieldOrderListener.onFieldOrderClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Scales the edit-section header and the field-order row with its label, icon and enter arrow.
     */
    private void bindFieldOrderViews(View rootView, ScreenAdapter adapter) {
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_Edit));
        adapter.adaptView(fieldOrderLayout);
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_field_order_setting));
        adapter.adaptView(rootView.findViewById(R.id.imgview_field_order_setting));
        adapter.adaptView(rootView.findViewById(R.id.imbtn_field_order_enter));
    }
    private void bindQuoteViews(View rootView, ScreenAdapter adapter) {
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Quote));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_Quote));

        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Shake));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_Shake));
        adapter.adaptView(shakeCheckBox);
    }
}
