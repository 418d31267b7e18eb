/*
 * Shows a frameless, non-cancelable dialog with two tabs, each backed by a TaSettingFragment
 * child. The dialog adds each child to one shared container the first time its tab opens, and
 * afterwards only shows or hides it by tag. Confirm checks the selected tab, makes both pages save
 * their chart lines, and then passes the tab index and its setting id to the listener. onAttach
 * finds the host and listener from the parent fragment or the context and stores them in static
 * fields. Child fragments read those fields back through the FragmentHost methods at the bottom.
 */
package melreRen.fragment.taSetting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.midero.aBkManager.dataobj.SymbolObj;

import app.info.BaseAppInfo;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.tools.ButtonWithImage;

public class TaSettingDialog extends DialogFragment implements TaSettingFragment.FragmentHost
{
    /**
     * Static, so every instance of this dialog shares it. onAttach sets it and onDetach clears it;
     * it receives the confirm and cancel results.
     */
    private static DialogListener sDialogListener = null;
    /**
     * Supplies the current symbol, the app info and the critical mode flag. It must be set before
     * the main tab is first built, because showMainFragment reads isCriticalMode from it.
     */
    private static SettingsHost sSettingsHost = null;
    /**
     * Copied from the settings host in onAttach and handed to child fragments by
     * getIndicatorProvider. onDetach does not clear it, so it keeps the value from the last host.
     */
    private static BaseAppInfo sIndicatorProvider = null;
    
    private LinearLayout mFragmentContainer = null;
    private LinearLayout mMainPanel = null;
    private LinearLayout mSecondPanel = null;
    private ButtonWithImage mConfirmButton = null;
    private ButtonWithImage mCancelButton = null;
    private Button mMainTabButton = null;
    private Button mSecondTabButton = null;
    
    /**
     * 0 means the main page is on display and 1 the second; confirm reports this index to the
     * listener.
     */
    private int mSelectedTab = 0;
    /**
     * The default chart ids apply only when arguments exist but lack the key. With no arguments
     * both ids stay empty, and the child spinner then falls back to position 0.
     */
    private String mMainSettingId = ""; 
    private String mSecondSettingId = "";
    /**
     * Set to false when cancel is pressed; child rows read it through isEnabled to decide whether
     * a commit may still raise the range dialog.
     */
    private boolean enabled = true;
    /**
     * Filled by saveSettings from the selected tab's page just before onConfirm reads it.
     */
    private String mSettingValue = "";
    
    public TaSettingDialog()
    {
        
    }
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        
        // Parent fragment checks run before context checks. When both implement an interface, the
        // context overwrites the parent; for example, if both are a SettingsHost, the activity is
        // kept.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SettingsHost)
        {
            sSettingsHost = (SettingsHost) parentFragment;
        }
        
        if (parentFragment instanceof DialogListener)
        {
            sDialogListener = (DialogListener) parentFragment;
        }
        
        if (context instanceof SettingsHost)
        {
            sSettingsHost = (SettingsHost) context;
        }
        
        if (context instanceof DialogListener)
        {
            sDialogListener = (DialogListener) context;
        }
        
        // The provider is refreshed only when a host was found; otherwise the previous static
        // value stays.
        if (sSettingsHost != null)
        {
            sIndicatorProvider = sSettingsHost.getAppInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        // With cancel off, the back key and outside touches do nothing, so the two buttons are the
        // only way to close; a retained instance keeps these fields across configuration changes.
        setCancelable(false);
        setRetainInstance(true);
        
        if (getArguments() != null)
        {
            mMainSettingId = getArguments().getString("KEY_MAIN_ID", "TA_IDCT_K_CHART");
            mSecondSettingId = getArguments().getString("KEY_SECOND_ID", "TA_IDCT_VOL_CHART");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialogTaSetting, container);
        
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        
        // Only these two are cleared; sIndicatorProvider survives detach.
        sSettingsHost = null;
        sDialogListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        ScreenAdapter themeHelper = ScreenAdapter.getInstance(getActivity());
        mFragmentContainer = (LinearLayout) view.findViewById(R.id.taSettingFragmentContainer);
        mConfirmButton = (ButtonWithImage) view.findViewById(R.id.taSettingConfirmButton);
        mCancelButton = (ButtonWithImage) view.findViewById(R.id.taSettingCancelButton);
        mMainTabButton = (Button) view.findViewById(R.id.taSettingMainTab);
        mSecondTabButton = (Button) view.findViewById(R.id.taSettingSecondTab);
        mMainPanel = (LinearLayout) view.findViewById(R.id.taSettingMainPanel);
        mSecondPanel = (LinearLayout) view.findViewById(R.id.taSettingSecondPanel);
        
        themeHelper.adaptView(mFragmentContainer);
        themeHelper.adaptView(mMainPanel);
        themeHelper.adaptView(mSecondPanel);
        themeHelper.adaptView(view.findViewById(R.id.taSettingDialogBody));
        themeHelper.adaptView(view.findViewById(R.id.taSettingDialogRoot)); 
        themeHelper.adaptView(view.findViewById(R.id.taSettingTopDivider));
        themeHelper.adaptView(view.findViewById(R.id.taSettingBottomDivider));
        themeHelper.adaptView(view.findViewById(R.id.taSettingTitleBar));
        themeHelper.adaptView(view.findViewById(R.id.taSettingButtonBar));
        themeHelper.adaptButton(mConfirmButton);
        themeHelper.adaptButton(mCancelButton);
        themeHelper.adaptButton(mMainTabButton);
        themeHelper.adaptButton(mSecondTabButton);
        
        // All four buttons share one listener, which tells them apart by view id.
        mMainTabButton.setOnClickListener(mClickListener);
        mSecondTabButton.setOnClickListener(mClickListener);
        mConfirmButton.setOnClickListener(mClickListener);
        mCancelButton.setOnClickListener(mClickListener);
        
        // Opens the main tab initially
        mMainTabButton.performClick();
        
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * This override and the three after it forward only to the analytics helper, after calling the
     * framework method.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
    
    private final View.OnClickListener mClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.taSettingConfirmButton)
            {
                
                // Only the selected tab is checked here. On failure the page shows its own range
                // dialog and this dialog stays open.
                if (validateFragment(mSelectedTab))
                {
                    // Must run before onConfirm, because it sets the mSettingValue that is passed
                    // on.
                    saveSettings(mSelectedTab);
                    sDialogListener.onConfirm(mSelectedTab, mSettingValue);
                    dismiss();
                }
            }
            else if (id == R.id.taSettingCancelButton)
            {   
                // Disabling first stops rows from raising range dialogs while the dialog is
                // dismissed.
                enabled = false;
                sDialogListener.onCancel();
                dismiss();
            }
            else if (id == mMainTabButton.getId())
            {   
                // Tabs only switch while both pages hold values in range
                if (validateFragment(0) && validateFragment(1))
                {
                    mSelectedTab = 0;
                    showMainFragment(0);
                }
            }
            else if (id == mSecondTabButton.getId())
            {   
                if (validateFragment(0) && validateFragment(1))
                {
                    mSelectedTab = 1;
                    showSecondFragment(1);
                }
                
            }
            // Runs for every click, including refused tab switches and failed confirms.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    
    /**
     * A tab whose page was never added counts as valid. On first open no second page exists, so
     * the initial main tab click passes both checks.
     */
    private boolean validateFragment(int selectedTab)
    {
        TaSettingFragment fragment = null;
        if (selectedTab == 0)
        {
            fragment = (TaSettingFragment) getChildFragmentManager().findFragmentByTag("TaSettingMainFragment");
            
        }
        else
        {
            fragment = (TaSettingFragment) getChildFragmentManager().findFragmentByTag("TaSettingSecondFragment");
        }
        
        if (fragment == null)
        {
            return true;
        }
        else if (fragment.validateRows())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Both pages save their charts whatever tab is selected, but the reported id comes only from
     * the selected page. If that page is missing, mSettingValue keeps its earlier value.
     */
    private void saveSettings(int selectedTab)
    {
        TaSettingFragment mainFragment = (TaSettingFragment) getChildFragmentManager().findFragmentByTag("TaSettingMainFragment");
        if (mainFragment != null)
        {
            mainFragment.applyMainCharts();
        }
        
        TaSettingFragment secondFragment = (TaSettingFragment) getChildFragmentManager().findFragmentByTag("TaSettingSecondFragment");
        if (secondFragment != null)
        {
            secondFragment.applySecondCharts();
        }
        
        if (selectedTab == 0 && mainFragment != null)
        {
            mSettingValue = mainFragment.getSettingId();
        }
        else if (selectedTab == 1 && secondFragment != null)
        {
            mSettingValue = secondFragment.getSettingId();
        }
    }
    
    /**
     * Adds the page on the first visit and only shows it afterwards, while hiding the other page.
     * Because pages are hidden rather than replaced, edits on the other tab survive switching.
     */
    private void showMainFragment(int selectedTab)
    {
        mSelectedTab = selectedTab;
        
        updateTabButtons(selectedTab);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        TaSettingFragment existingFragment = (TaSettingFragment) getChildFragmentManager().findFragmentByTag("TaSettingMainFragment");
        if (existingFragment == null)
        {
            TaSettingFragment f = TaSettingFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_IS_MAIN", true);
            bundle.putString("KEY_SETTING_ID", mMainSettingId);
            // Only the main page receives the critical flag; the second page gets no such argument
            // and reads false.
            bundle.putBoolean("KEY_NEED_CRITICAL_K", sSettingsHost.isCriticalMode());
            f.setArguments(bundle);
            ft.add(R.id.taSettingFragmentContainer, f, "TaSettingMainFragment");
        }
        else
        {
            ft.show(existingFragment);
        }

        if (getChildFragmentManager().findFragmentByTag("TaSettingSecondFragment") != null)
        {
            ft.hide(getChildFragmentManager().findFragmentByTag("TaSettingSecondFragment"));
        }

        ft.commit();
    }
    
    private void showSecondFragment(int selectedTab)
    {
        mSelectedTab = selectedTab;
        
        updateTabButtons(selectedTab);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        TaSettingFragment existingFragment = (TaSettingFragment) getChildFragmentManager().findFragmentByTag("TaSettingSecondFragment");
        if (existingFragment == null)
        {
            TaSettingFragment f = TaSettingFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_IS_MAIN", false);
            bundle.putString("KEY_SETTING_ID", mSecondSettingId);
            f.setArguments(bundle);
            ft.add(R.id.taSettingFragmentContainer, f, "TaSettingSecondFragment");
            
        }
        else
        {
            ft.show(existingFragment);
        }
        
        if (getChildFragmentManager().findFragmentByTag("TaSettingMainFragment") != null)
        {
            ft.hide(getChildFragmentManager().findFragmentByTag("TaSettingMainFragment"));
        }
       
        ft.commit();
    }
    
    /**
     * Both tabs are reset to the normal background before the selected one is marked, so exactly
     * one looks selected.
     */
    private void updateTabButtons(int selectedTab)
    {
        mMainTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.taSettingTabNormal));
        mSecondTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.taSettingTabNormal));
        
        if (selectedTab == 0)
        {
            mMainTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.taSettingTabSelected));
        }
        else
        {
            mSecondTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.taSettingTabSelected));
        }
    }
    /**
     * which is the tab index, 0 or 1, and value is the setting id chosen on that tab.
     */
    public interface DialogListener
    {
        void onConfirm(int which, String value);
        void onCancel(); 
    }
    
    public interface SettingsHost
    {
        SymbolObj getCurrentSymbol(); 
        
        BaseAppInfo getAppInfo();
        
        boolean isCriticalMode();
    }

    /**
     * These three methods serve child fragments through TaSettingFragment's static host.
     */
    @Override
    public boolean isEnabled()
    {
        return enabled;
    }
    
    @Override
    public SymbolObj getSymbol()
    {
        // Read from the settings host on every call, unlike the indicator provider, which was
        // cached on attach.
        return sSettingsHost.getCurrentSymbol();
    }

    @Override
    public BaseAppInfo getIndicatorProvider()
    {
        return sIndicatorProvider;
    }
}
