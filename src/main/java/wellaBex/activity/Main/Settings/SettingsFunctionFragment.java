/*
 * Shows a settings page with one checkbox tied to the recommend flag that AppSettings keeps per
 * portfolio code. onDataReady reads the flag for the current portfolio code into the box. A user
 * toggle writes the new state back under the portfolio code read at that moment. The page also
 * holds a popup item provider that passes menu queries to the MenuListBuilder singleton, and opens
 * a private preferences file when its views are created.
 */
package wellaBex.activity.Main.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.AppSettings;

import app.MenuListBuilder;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class SettingsFunctionFragment extends MBkUIFragment {
    private CheckBox recommendCheckBox;
    /**
     * Passes the page id, update code and symbol count unchanged to the shared builder and returns
     * its list as is.
     */
    private FunctionChange_PopupWindow.ItemProvider popupDataProvider = new FunctionChange_PopupWindow.ItemProvider() {

        @Override
        public ArrayList<CategoryItem> queryItems(byte pageID, String updateCode, int nSymbol)
        {
            return MenuListBuilder.getInstance().buildMenuItems(pageID, updateCode, nSymbol);
        }
    };
    private SharedPreferences prefs = null;

    @Override
    public void onQuoteConnectFailed() {

    }

    /**
     * The portfolio code is read again on each data-ready call, so the box follows whichever
     * portfolio is current. If setChecked changes the state while the listener is attached, the
     * listener writes the same value straight back.
     */
    @Override
    protected void onDataReady() {
        String portfolioCode = AppSettings.getInstance2(getActivity()).getPortfolioCode();
        recommendCheckBox.setChecked(AppSettings.getInstance2(getActivity()).isRecommendUser(portfolioCode));
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected int getLayoutId() { return R.layout.mbkapp_layout_activity_main_settings_function; }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        recommendCheckBox = (CheckBox)rootView.findViewById(R.id.checkBox_recommend);
        // Opened in private mode under a fixed file name, using getActivity(), so this needs the
        // fragment to be attached.
        prefs = getActivity().getSharedPreferences("TheAppInfo", Context.MODE_PRIVATE);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View view) {
        recommendCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        applyFunctionSectionTheme(rootView, adapter);
    }

    private void applyFunctionSectionTheme(View rootView, ScreenAdapter adapter){
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_function));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_function));
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_recommend));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_recommend));
        adapter.adaptView(recommendCheckBox);
    }

    /**
     * Initialised with the fragment instance, so it already exists when setupListeners attaches
     * it.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Matches the button by view id. Any other view skips the write but is still tracked.
            if(compoundButton.getId() == recommendCheckBox.getId()) {
                String portfolioCode = AppSettings.getInstance2(getActivity()).getPortfolioCode();
                AppSettings.getInstance2(getActivity()).setRecommendUser(portfolioCode, b);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        }
    };
}
