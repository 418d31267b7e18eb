/*
 * Edits one page of indicator settings. A spinner lists either main chart ids (with a critical K
 * chart when requested) or secondary indicator ids. Picking an id rebuilds one editable row per
 * ChartLine of that chart from the map held by IndicatorSettings, so edits land in the same lists
 * that the apply methods later save. Out-of-range values raise an alert that resets the field to
 * its default. The host is found in onAttach and kept in a static field, and onCreate needs both
 * it and the arguments.
 */
package melreRen.fragment.taSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.midero.aBkManager.dataobj.SymbolObj;

import app.info.BaseAppInfo;
import com.midero.wellaBex.R;
import app.ta.chart.ChartLine;
import app.ta.chart.IndicatorSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import layout.ScreenAdapter;

import melreRen.ui.component.TextItemAdapter;

public class TaSettingFragment extends Fragment
{
    /**
     * Static, so it is shared by every instance; set in onAttach and cleared in onDetach.
     */
    private static FragmentHost sHost = null;
    private LinearLayout mRoot = null;
    private ScrollView mScrollView = null;
    private LinearLayout mRowContainer = null;
    
    private TaSettingSpinner mSpinner = null;
    
    private TaSettingLinearLayoutRow[] mRows = null;
    private ScreenAdapter mThemeHelper = null;
    
    /**
     * onCreate replaces this with the settings' own map, so the rows edit the very lists the apply
     * methods save.
     */
    private HashMap<String, ArrayList<ChartLine>> mIndicatorMap = new HashMap<String, ArrayList<ChartLine>>();
    private IndicatorSettings mSettings = null;
    private String[] mMainIds = null;
    private String[] mMainNames = null;
    private String[] mSecondIds = null;
    private String[] mSecondNames = null;
    private boolean mIsMain = true;
    /**
     * Starts as the argument id and then follows the spinner selection.
     */
    private String mSettingId = "";
    /**
     * Reads false when the key is absent, as it is for the second page.
     */
    private boolean mNeedCriticalK = false;
    /**
     * One builder is reused for every range alert this page shows.
     */
    private AlertDialog.Builder mDialogBuilder = null;
    
    public TaSettingFragment()
    {
        
    }
    
    public static TaSettingFragment newInstance()
    {
        TaSettingFragment fragment = new TaSettingFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mThemeHelper = ScreenAdapter.getInstance(getActivity());
        
        Bundle args = getArguments();
        // getArguments must not be null here; the dialog always sets arguments before adding a
        // page.
        mIsMain = args.getBoolean("KEY_IS_MAIN", true);
        mSettingId = args.getString("KEY_SETTING_ID");
        
        mNeedCriticalK = args.getBoolean("KEY_NEED_CRITICAL_K");
        
        // Depends on sHost, which onAttach sets before onCreate runs.
        mSettings = new IndicatorSettings(sHost.getSymbol(), sHost.getIndicatorProvider().getSecondaryPreferences(), mNeedCriticalK);
        mIndicatorMap = mSettings.linesByKey;
       
        mSecondIds = mSettings.indicatorKeys;
        mSecondNames = mSettings.indicatorNames;
        
        // Only the main list changes with the critical flag; the secondary ids are the same either
        // way.
        if (mNeedCriticalK)
        {
            mMainIds = mSettings.chartKeysWithCritical;
            mMainNames = mSettings.chartTitlesWithCritical;
        }
        else
        {
            mMainIds = mSettings.chartKeys;
            mMainNames = mSettings.chartTitles;
        }
        
        mDialogBuilder = new AlertDialog.Builder(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // attachToRoot is false, so the fragment manager adds the view to the container itself.
        View view = inflater.inflate(R.layout.fragmentTaSetting, container, false);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        Fragment parent = getParentFragment();
        if (parent instanceof FragmentHost)
        {
            sHost = (FragmentHost) parent;
        }
        
        // Checked after the parent, so an activity that is also a host wins.
        if (activity instanceof FragmentHost)
        {
            sHost = (FragmentHost) activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        sHost = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mRoot = (LinearLayout) view.findViewById(R.id.taSettingFragmentRoot);
        mScrollView = (ScrollView) view.findViewById(R.id.taSettingScrollView);
        mRowContainer = (LinearLayout) view.findViewById(R.id.taSettingRowContainer);
        
        mSpinner = (TaSettingSpinner) view.findViewById(R.id.taSettingSpinner);
        
        mThemeHelper.adaptView(mScrollView);
        mThemeHelper.adaptView(mRoot);
        
        mThemeHelper.adaptView(mRowContainer);
        
        // Labels come from the names arrays while selections index the ids arrays, so each pair
        // must share order and length.
        TextItemAdapter spinnerAdapter = new TextItemAdapter(getActivity());
        ArrayList<String> itemList;
        if (mIsMain)
        {
            itemList = new ArrayList<String>(Arrays.asList(mMainNames));
        }
        else
        {
            itemList = new ArrayList<String>(Arrays.asList(mSecondNames));
        }
        spinnerAdapter.setItems(itemList);
        mSpinner.setAdapter(spinnerAdapter);
       
        mSpinner.setOnItemSelectedListener(mItemSelectedListener);
        mSpinner.setOnTouchListener(mTouchListener);
        
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the spinner returns to the page's current id. An id that is not
        // in the list lands on position 0.
        mSpinner.setSelection(findSpinnerPosition(mSettingId), false);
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
    
    /**
     * Linear search of the active id array. For example, ids {"A","B","C"} with "C" give 2; a
     * missing or null id matches nothing and gives 0.
     */
    private int findSpinnerPosition(String id)
    {
        if (mIsMain)
        {
            for (int i = 0; i < mMainIds.length; i++)
            {
                if (mMainIds[i].equals(id))
                {
                    return i;
                }
            }
        }
        else
        {
            for (int i = 0; i < mSecondIds.length; i++)
            {
                if (mSecondIds[i].equals(id))
                {
                    return i;
                }
            }
        }
        
        return 0;
    }
    
    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener()
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            if (mIsMain)
            {
                if (mMainIds != null)
                {
                    // The position indexes the ids array, which lines up with the names shown in
                    // the spinner.
                    mSettingId = mMainIds[position];
                }
            }
            else
            {
                if (mSecondIds != null)
                {
                    mSettingId = mSecondIds[position];
                }
            }
            // Drops the previous chart's rows. Edits already made remain in that chart's ChartLine
            // objects in the map.
            refreshRows();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
        
    };
    
    // Consumes the touch, keeping the spinner closed, while a row value is out of range
    private View.OnTouchListener mTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Only the release is checked, so the press itself still reaches the spinner.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if (!validateRows())
                {
                    return true;
                }
            }
            return false;
        }
    };
    
    private void hideKeyboard(View view)
    {
        if (getActivity() != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * Replaces mRows with one row per line in list order, so validateRows checks only the chart
     * now shown.
     */
    private void populateRows(ArrayList<ChartLine> lineList)
    {
        mRows = new TaSettingLinearLayoutRow[lineList.size()];
        for (int i = 0; i < lineList.size(); i++)
        {
            mRows[i] = new TaSettingLinearLayoutRow(getActivity(), 
                    lineList.get(i), 
                    new TaSettingLinearLayoutRow.CommitListener()
            {
                @Override
                public void onCommit(final EditText editText, final ChartLine item)
                {
                    // A row that rejects a value on commit gets the same range alert as
                    // validateRows.
                    mDialogBuilder
                    .setCancelable(false)
                    .setTitle(getString(R.string.taSettingErrorTitle))
                    .setMessage(String.format(getString(R.string.taSettingCheckRange), item.minValue+"", item.maxValue+""))
                    .setPositiveButton(getString(R.string.taSettingCheckRangeConfirm), createPositiveListener(editText, item)).show();
                }
            }, 
            new TaSettingLinearLayoutRow.RowChecker()
            {
                @Override
                public boolean canCommit()
                {
                    // Becomes false after the dialog's cancel, which stops alerts during
                    // dismissal.
                    return sHost.isEnabled();
                }
            });
            mRowContainer.addView(mRows[i]);
        }
    }
    
    // Resets the field to the line's default value and hides the keyboard
    private DialogInterface.OnClickListener createPositiveListener(final EditText editText, final ChartLine item)
    {
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {      
                // Restores the line's defaultValue as text, which puts the field back in range.
                editText.setText("" + item.defaultValue);
                editText.requestFocus();
                hideKeyboard(editText);
                mSpinner.onDetachedFromWindow();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        };
    }
    
    /**
     * Stops at the first out-of-range row and shows a single alert. For example, with three rows
     * where row 1 is bad, it alerts for row 1, returns false and never checks row 2. It returns
     * true when no rows were ever built.
     */
    public boolean validateRows()
    {
        if (mRows == null)
        {
            return true;
        }
        
        for (int i = 0; i < mRows.length; i++)
        {
            if (!mRows[i].isValueInRange())
            {
                mDialogBuilder
                .setCancelable(false)
                .setTitle(getString(R.string.taSettingErrorTitle))
                .setMessage(String.format(getString(R.string.taSettingCheckRange), mRows[i].item.minValue+"", mRows[i].item.maxValue+""))
                .setPositiveButton(getString(R.string.taSettingCheckRangeConfirm), createPositiveListener(mRows[i].editText, mRows[i].item)).show();
                return false;
            }
        }
        
        return true;
    }
    
    public String getSettingId()
    {
        return mSettingId;
    }
    
    public void refreshRows()
    {
        // Clears the rows first, so an id with no entry in the map leaves the page empty.
        mRowContainer.removeAllViews();
        if (mIndicatorMap.get(mSettingId) != null)
        {
            populateRows(mIndicatorMap.get(mSettingId));
        }
    }
    
    /**
     * Saves each main chart only when the map has its key. The dialog calls this on the main page
     * only.
     */
    public void applyMainCharts()
    {
        if (mIndicatorMap.get("TA_IDCT_CRITICAL_K_CHART") != null)
        {
            mSettings.saveCriticalKLines(mIndicatorMap.get("TA_IDCT_CRITICAL_K_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_K_CHART") != null)
        {
            mSettings.saveKLines(mIndicatorMap.get("TA_IDCT_K_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_BBAND_CHART") != null)
        {
            mSettings.saveBbandLines(mIndicatorMap.get("TA_IDCT_BBAND_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_SAR_CHART") != null)
        {
            mSettings.saveSarLines(mIndicatorMap.get("TA_IDCT_SAR_CHART"));
        }
    }
    
    /**
     * The secondary counterpart of applyMainCharts, called only on the second page; keys absent
     * from the map are skipped.
     */
    public void applySecondCharts()
    {
        if (mIndicatorMap.get("TA_IDCT_VOL_CHART") != null)
        {
            mSettings.saveVolLines(mIndicatorMap.get("TA_IDCT_VOL_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_KD_CHART") != null)
        {
            mSettings.saveKdLines(mIndicatorMap.get("TA_IDCT_KD_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_MACD_CHART") != null)
        {
            mSettings.saveMacdLines(mIndicatorMap.get("TA_IDCT_MACD_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_RSI_CHART") != null)
        {
            mSettings.saveRsiLines(mIndicatorMap.get("TA_IDCT_RSI_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_BIAS_CHART") != null)
        {
            mSettings.saveBiasLines(mIndicatorMap.get("TA_IDCT_BIAS_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_WMSR_CHART") != null)
        {
            mSettings.saveWmsrLines(mIndicatorMap.get("TA_IDCT_WMSR_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_MTM_CHART") != null)
        {
            mSettings.saveMtmLines(mIndicatorMap.get("TA_IDCT_MTM_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_PSY_CHART") != null)
        {
            mSettings.savePsyLines(mIndicatorMap.get("TA_IDCT_PSY_CHART"));
        }
        
        if (mIndicatorMap.get("TA_IDCT_OI_CHART") != null)
        {
            mSettings.saveOiLines(mIndicatorMap.get("TA_IDCT_OI_CHART"));
        }
    }
    
    /**
     * Implemented by the dialog and used for the enabled state, the symbol and the provider of
     * secondary preferences.
     */
    public interface FragmentHost
    {
        boolean isEnabled();
        SymbolObj getSymbol();
        BaseAppInfo getIndicatorProvider();
    }
    
    
}
