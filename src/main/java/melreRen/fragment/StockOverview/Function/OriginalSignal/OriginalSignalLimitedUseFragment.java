/*
 * Shows a signal chart for the symbol its host supplies, but only when a service permission check
 * passes. When the data manager is bound, loadSymbolData registers the symbol with requestQueue,
 * caches quote, minute, signal and section data, and hands all four objects to OriginalSignalView.
 * Quote and list updates then pass the same cached objects again. Two radio groups feed
 * buyTypeData and sumTypeData, whose observers combine them into a chart view type from 0 to 3. A
 * long press on the chart switches a shared StatusNotifier between state 0 and state 1. This
 * fragment observes the notifier and, in state 1, swaps the selectors for a readout fed by the
 * chart listener, while the activity-scoped view model mirrors the state and index.
 */
package melreRen.fragment.StockOverview.Function.OriginalSignal;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import app.colors.SymbolColors;
import app.info.StatusNotifier;
import app.log.DebugLog;
import app.model.OffsetTable;
import app.config.parser.SymbolManager;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import melreRen.base.MBkUIFragment;
import melreRen.ui.RadioSelector;
import melreRen.ui.RadioSelectorOption;
import melreRen.ui.component.MainForceBanner;

public class OriginalSignalLimitedUseFragment extends MBkUIFragment implements Observer {

    /**
     * Obtained in initViews from the activity's ViewModelProvider, so any fragment of the same
     * activity asking for this class gets this instance.
     */
    protected OriginalSignalViewModel viewModel;

    private OriginalSignalHost signalHost;
    private OnOriginalSignalListener signalListener;
    /**
     * Only the starting value for buyTypeData; the user's current choice lives in the LiveData,
     * not here.
     */
    protected final OriginalSignalLimitedUseFragment.BuyType buyType = BuyType.BuySell;
    /**
     * Shared instance from getInstance: state 1 means tracking and 0 means not, and the index is
     * the tracked point; this fragment both writes it and observes it.
     */
    private final StatusNotifier viewState = StatusNotifier.getInstance();
    /**
     * Only the starting value for sumTypeData.
     */
    protected final SumType sumType = SumType.Time;
    private TextView emptyText = null;
    private ConstraintLayout contentLayout = null;
    private ConstraintLayout tableLayout = null;
    protected TextView titleText = null;
    protected TextView subtitleText = null;
    protected TextView footerText = null;
    // Radio group;
    protected RadioSelector buyTypeSelector = null;
    protected RadioSelectorOption buySellOption = null;
    protected RadioSelectorOption netBuySellOption = null;
    // Radio group;
    protected RadioSelector sumTypeSelector = null;
    protected RadioSelectorOption timeOption = null;
    protected RadioSelectorOption sumOption = null;
    private OriginalSignalView signalView = null;
    private Button actionButton = null;
    private MainForceBanner forceBanner = null;
    /**
     * Stays null until onDataReady or loadSymbolData reads a symbol from the host;
     * unsubscribeSymbol treats null as nothing registered.
     */
    private String symbolId = null;
    /**
     * This and the next three are filled by loadSymbolData from requestQueue and may be null; each
     * redraw passes the same references again instead of fetching new ones.
     */
    private SymbolQuote quoteData = null;
    private MinData signalData = null;
    private MinuteDataSeries trendData = null;
    private OffsetTable statsData = null;
    /**
     * Seeded with the default, so the observer set in setupListeners fires once with BuySell when
     * it is first attached.
     */
    protected MutableLiveData<OriginalSignalLimitedUseFragment.BuyType> buyTypeData = new MutableLiveData<>(this.buyType);
    protected MutableLiveData<SumType> sumTypeData = new MutableLiveData<>(this.sumType);
    /**
     * Set together with symbolId and used for both the permission check and the registration
     * calls.
     */
    private byte serviceId;
    private LinearLayoutCompat signalContainer;
    private TextView changeText;
    private LinearLayoutCompat buySellContainer;
    private TextView priceText;
    private TextView rateText;
    private LinearLayoutCompat netBuySellContainer;
    private TextView signalStatusText;

    // Switches the tracking state and publishes it to the shared view model
    private void setSignalState(int nState) {
        this.viewState.setState(nState);
        // trackingActive becomes true only for state 1; any other value publishes false.
        this.viewModel.trackingActive.setValue(nState == 1);
    }

    private boolean isFunctionAvailable() {
        // Gates loadSymbolData: a false result shows emptyText instead of the content and skips
        // every data request.
        return SymbolManager.getInstance().checkPermission(serviceId, "01", "E8");
    }

    private void updateBannerSize() {
        // Fields 172 and 173 of the quote are the main force's buy and sell values the banner
        // compares; quoteData must already be loaded or this throws.
        int chartWidth = (int) quoteData.getValue(172);
        int chartHeight = (int) quoteData.getValue(173);
        // Called only after a null check on quoteData, both here in onSymbolInfoUpdated and in
        // loadSymbolData.
        forceBanner.setValues(chartWidth, chartHeight);
    }

    private void selectBuyTypeOption(OriginalSignalLimitedUseFragment.BuyType nBuyType) {
        RadioButton targetButton;
        // Checks the button that matches the type so the selector follows buyTypeData when it
        // changes; a null or unmatched type leaves the current selection alone.
        if (nBuyType == null) {
            return;
        }
        switch (nBuyType) {
            case BuySell:
                targetButton = this.buySellOption;
                break;
            case NetBuySell:
                targetButton = this.netBuySellOption;
                break;
            default:
                return;
        }

        targetButton.setChecked(true);
    }

    private void updateBuyTypeContainers() {
        // A null value falls into the else branch, so the net buy/sell container shows whenever
        // the type is not BuySell.
        if ((buyTypeData.getValue() != null && buyTypeData.getValue() == OriginalSignalLimitedUseFragment.BuyType.BuySell)) {
            buySellContainer.setVisibility(View.VISIBLE);
            netBuySellContainer.setVisibility(View.GONE);
        } else {
            buySellContainer.setVisibility(View.GONE);
            netBuySellContainer.setVisibility(View.VISIBLE);
        }
    }

    private void selectSumTypeOption(SumType nSumType) {
        RadioButton targetButton3;
        // Same pattern as selectBuyTypeOption, for the sum type selector.
        if (nSumType == null) {
            return;
        }
        switch (nSumType) {
            case Time:
                targetButton3 = this.timeOption;
                break;
            case Sum:
                targetButton3 = this.sumOption;
                break;
            default:
                return;
        }

        targetButton3.setChecked(true);
    }

    private void updateVisibilityByState() {
        // Only states 1 and 0 change anything: in state 1 the selectors hide and the readout shows
        // with the container that matches the buy type, and any other state leaves visibility as
        // it is.
        if (this.viewState.getState() == 1) {
            this.buyTypeSelector.setVisibility(View.GONE);
            this.sumTypeSelector.setVisibility(View.GONE);
            this.signalContainer.setVisibility(View.VISIBLE);
            updateBuyTypeContainers();
        } else if (this.viewState.getState() == 0) {
            this.buyTypeSelector.setVisibility(View.VISIBLE);
            this.sumTypeSelector.setVisibility(View.VISIBLE);
            this.signalContainer.setVisibility(View.GONE);
        }
    }

    private void setEmptyState(boolean bEmpty) {
        // Content and empty text are kept mutually exclusive.
        if (bEmpty) {
            contentLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQuoteUpdate(byte byDataServiceId, final String sSymbolId, ArrayList<Integer> nFields) {
        // Ignores which fields changed and redraws from the cached objects, which are still null
        // if loadSymbolData has not fetched them.
        signalView.setData(quoteData, signalData, trendData, statsData);
    }

    public void setSignalCallbacks(OriginalSignalHost host, OnOriginalSignalListener listener) {
        // onAttach overwrites these whenever the parent fragment or context implements the
        // interfaces, and onDetach clears both.
        this.signalHost = host;
        this.signalListener = listener;
    }

    @Override
    public void onSymbolInfoUpdated(byte serviceId, String symbolId) {
        super.onSymbolInfoUpdated(serviceId, symbolId);
        // The banner is only resized once loadSymbolData has set quoteData.
        if (quoteData != null) {
            updateBannerSize();
        }
        // Redraws even when quoteData is null, passing whatever has been cached so far.
        signalView.setData(quoteData, signalData, trendData, statsData);
    }

    @Override
    public void onDataReady() {
        // Registers the symbol again but fetches no data and skips the permission check, unlike
        // loadSymbolData.
        if (signalHost == null) {
            return;
        }

        SymbolObj symbol = signalHost.getSymbol();
        if (symbol == null) {
            return;
        }

        this.serviceId = symbol.getServiceId();
        this.symbolId = symbol.getSymbolId();

        requestQueue.regSymbol(this.serviceId, this.symbolId);
        DebugLog.debug("RDTest", String.format("[SLTF][onF1NetServerIsConnect_UI]GetTick:%02X_%s", this.serviceId, this.symbolId));
    }

    @Override
    public void onListUpdate(byte byDataServiceId, final String sSymbolId, ArrayList<Integer> nFields) {
        signalView.setData(quoteData, signalData, trendData, statsData);
    }

    protected void loadSymbolData() {
        if (signalHost == null) {
            return;
        }

        SymbolObj symbol = signalHost.getSymbol();
        if (symbol == null) {
            return;
        }

        this.serviceId = symbol.getServiceId();
        this.symbolId = symbol.getSymbolId();

        boolean bFunctionAbailable = isFunctionAvailable();
        // The empty state is set before any request, so a failed permission check leaves the
        // content hidden and nothing registered.
        setEmptyState(!bFunctionAbailable);
        if (bFunctionAbailable) {
            actionButton.setText(getString(R.string.actionButtonText));
            // The symbol is registered before the four getters run, which read what requestQueue
            // holds for this service and symbol.
            requestQueue.regSymbol(serviceId, symbolId);
            this.signalData = requestQueue.getMinuteData(serviceId, symbolId);
            this.trendData = requestQueue.getOriginalSignal(serviceId, symbolId);
            this.statsData = requestQueue.getSectionTime(serviceId, symbolId);
            this.quoteData = requestQueue.getData(serviceId, symbolId);
            // Without signal data the chart is hidden entirely and no delayed draw is scheduled.
            if (this.trendData == null) {
                signalView.setVisibility(View.GONE);
            } else {
                if (quoteData != null) {
                    updateBannerSize();
                }
                signalView.setVisibility(View.VISIBLE);
                // The runnable reads the fields when it runs, 300 ms later, so it draws whatever
                // the fields hold at that moment rather than the values fetched here.
                signalView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        signalView.setData(quoteData, signalData, trendData, statsData);
                    }
                }, 300);
            }
        }
    }


    protected void unsubscribeSymbol() {
        // unsubscribe symbol
        if (symbolId != null) {
            requestQueue.unRegSymbol(this.serviceId, symbolId);
        }
    }

    // The page's hooks, run from the base class's own: service bound, link lost.
    @Override
    public void bindDataManager(app.market2.QuoteDataManager quoteDataManager, app.market2.NewsDetailLauncher launcher) {
        super.bindDataManager(quoteDataManager, launcher);
        // Runs after the base binding, so each new binding registers the symbol again and fetches
        // fresh data.
        loadSymbolData();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Unregisters the symbol when the quote link is lost; loadSymbolData on the next bind
        // registers it again.
        unsubscribeSymbol();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.originalSignalLimitedUse;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // Activity scope is what lets the tracking LiveData carry values between this fragment and
        // others in the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(OriginalSignalViewModel.class);

        emptyText = view.findViewById(R.id.emptyText);
        signalView = view.findViewById(R.id.signalView);
        contentLayout = view.findViewById(R.id.contentLayout);
        tableLayout = view.findViewById(R.id.tableLayout);
        titleText = view.findViewById(R.id.titleText);
        subtitleText = view.findViewById(R.id.subtitleText);
        footerText = view.findViewById(R.id.footerText);
        actionButton = view.findViewById(R.id.actionButton);
        buyTypeSelector = view.findViewById(R.id.buyTypeSelector);
        buySellOption = view.findViewById(R.id.buySellOption);
        netBuySellOption = view.findViewById(R.id.netBuySellOption);
        sumTypeSelector = view.findViewById(R.id.sumTypeSelector);
        timeOption = view.findViewById(R.id.timeOption);
        sumOption = view.findViewById(R.id.sumOption);
        forceBanner = view.findViewById(R.id.forceBanner);

        // limited use
        signalContainer = view.findViewById(R.id.signalContainer);
        changeText = view.findViewById(R.id.changeText);
        buySellContainer = view.findViewById(R.id.buySellContainer);
        priceText = view.findViewById(R.id.priceText);
        rateText = view.findViewById(R.id.rateText);
        netBuySellContainer = view.findViewById(R.id.netBuySellContainer);
        signalStatusText = view.findViewById(R.id.signalStatusText);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View view) {
    }

    @Override
    protected void setupListeners(View view) {
        // OriginalSignalViewListener
        signalView.setListener(signalViewListener);
        // RadioGroups listener
        buyTypeSelector.setOnCheckedChangeListener(buyTypeChangeListener);
        // Each selector writes its choice into the matching LiveData, whose observers then update
        // the chart.
        sumTypeSelector.setOnCheckedChangeListener(sumTypeChangeListener);

        // When buyType data change, set to OriginalSignalView
        buyTypeData.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<BuyType>() {
            @Override
            public void onChanged(BuyType s) {
                selectBuyTypeOption(s);

                // Combines the two choices into the chart view type: BuySell/Time gives 0,
                // NetBuySell/Time 1, BuySell/Sum 2 and NetBuySell/Sum 3, and a null or unmatched
                // value on either side falls back to 0.
                int viewType = 0;
                if (s == BuyType.BuySell) {
                    viewType = (sumTypeData.getValue() == SumType.Time) ? 0 : ((sumTypeData.getValue() == SumType.Sum) ? 2 : viewType);
                } else if (s == BuyType.NetBuySell) {
                    viewType = (sumTypeData.getValue() == SumType.Time) ? 1 : ((sumTypeData.getValue() == SumType.Sum) ? 3 : viewType);
                }

                signalView.setViewType(viewType);
            }
        });

        // When sumType data change, set to OriginalSignalView
        sumTypeData.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<SumType>() {
            @Override
            public void onChanged(SumType s) {
                selectSumTypeOption(s);

                // The same mapping seen from the sum side, so whichever selector changes, the
                // chart receives the combined type; for example, switching to Sum while NetBuySell
                // is chosen gives 3.
                int viewType = 0;
                if (buyTypeData.getValue() == BuyType.BuySell) {
                    viewType = (s == SumType.Time) ? 0 : ((s == SumType.Sum) ? 2 : viewType);
                } else if (buyTypeData.getValue() == BuyType.NetBuySell) {
                    viewType = (s == SumType.Time) ? 1 : ((s == SumType.Sum) ? 3 : viewType);
                }
                signalView.setViewType(viewType);
            }
        });

        // Set info click
        forceBanner.setInfoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signalListener.onSignalRefreshed();
            }
        });

        // Set action button
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signalListener.onSignalSourceSelected(OnOriginalSignalListener.VisitSource.ORIGINAL_SIGNAL);
            }
        });

        // Acts only when the requested value differs from the current state, so the initial false
        // changes nothing while state is 0; a request of true while in state 0 posts
        // setSignalState(1), which also sets trackingActive to true.
        this.viewModel.trackingRequested.observe(this.getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean s) {
                if (s != (viewState.getState() == 1)) {
                    signalView.post(new Runnable() {
                        @Override
                        public void run() {
                            setSignalState(s ? 1 : 0);
                        }
                    });
                }

            }
        });

        this.viewModel.trackingIndex.observe(this.getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer viewState) {
                // Copies the shared index into the notifier; onIndexSelected writes the LiveData
                // only when the value differs, which cuts off repeated dispatches between the two.
                OriginalSignalLimitedUseFragment.this.viewState.setIndex(viewState);
            }
        });
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        // Scales with an adapter built from the activity instead of the adapter passed in.
        ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
        screenAdapter.adaptTextView(this.emptyText);
        screenAdapter.adaptTextView(this.titleText);
        screenAdapter.adaptTextView(this.subtitleText);
        screenAdapter.adaptTextView(this.footerText);
        screenAdapter.adaptButton(this.actionButton);
        screenAdapter.adaptView(this.buyTypeSelector);
        screenAdapter.adaptRadioButton(this.buySellOption);
        screenAdapter.adaptRadioButton(this.netBuySellOption);
        screenAdapter.adaptView(this.sumTypeSelector);
        screenAdapter.adaptRadioButton(this.timeOption);
        screenAdapter.adaptRadioButton(this.sumOption);
        screenAdapter.adaptView(this.signalView);
        screenAdapter.adaptView(this.forceBanner);
        screenAdapter.adaptView(this.contentLayout);
        screenAdapter.adaptView(this.tableLayout);
        // limited use
        screenAdapter.adaptView(this.signalContainer);
        screenAdapter.adaptTextView(this.changeText);
        screenAdapter.adaptTextView((TextView) view.findViewById(R.id.priceLeadingLabel));
        screenAdapter.adaptTextView(this.priceText);
        screenAdapter.adaptTextView((TextView) view.findViewById(R.id.priceTrailingLabel));
        screenAdapter.adaptTextView((TextView) view.findViewById(R.id.rateLeadingLabel));
        screenAdapter.adaptTextView(this.rateText);
        screenAdapter.adaptTextView((TextView) view.findViewById(R.id.rateTrailingLabel));
        screenAdapter.adaptTextView((TextView) view.findViewById(R.id.signalLeadingLabel));
        screenAdapter.adaptTextView(this.signalStatusText);
        screenAdapter.adaptTextView((TextView) view.findViewById(R.id.signalTrailingLabel));
        screenAdapter.adaptView(view.findViewById(R.id.rootLayout));
        // The chart background is set directly from the color resource after scaling.
        signalView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.chartBackground));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked first and the context second, so an implementing activity
        // wins over the parent fragment, and both win over earlier setSignalCallbacks values.
        Fragment fragment = getParentFragment();
        if (fragment instanceof OriginalSignalHost) {
            this.signalHost = (OriginalSignalHost) fragment;
        }

        if (fragment instanceof OnOriginalSignalListener) {
            this.signalListener = (OnOriginalSignalListener) fragment;
        }

        if (context instanceof OriginalSignalHost) {
            this.signalHost = (OriginalSignalHost) context;
        }

        if (context instanceof OnOriginalSignalListener) {
            this.signalListener = (OnOriginalSignalListener) context;
        }

        // Paired with deleteObserver in onDetach, so notifier changes reach update for as long as
        // the fragment is attached.
        viewState.addObserver(this);
    }

    @Override
    public void onDestroyView() {
        // Drops the tracking observers that were bound to the view lifecycle owner before the base
        // class tears the view down.
        this.viewModel.trackingRequested.removeObservers(this.getViewLifecycleOwner());
        this.viewModel.trackingIndex.removeObservers(this.getViewLifecycleOwner());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        signalHost = null;
        signalListener = null;
        viewState.deleteObserver(this);
    }

    /**
     * Every readout callback below writes only in state 1 and is ignored otherwise.
     */
    protected OriginalSignalView.ChartListener signalViewListener = new OriginalSignalView.ChartListener() {

        @Override
        public void onUpperValue(final java.lang.String sValue) {
            if (viewState.getState() == 1) {
                priceText.setText(sValue);
            }
        }

        @Override
        public void onTimeLabel(final String sValue) {
            if (viewState.getState() == 1) {
                changeText.setText(sValue);
            }
        }

        @Override
        public void onLowerValue(final java.lang.String sValue) {
            if (viewState.getState() == 1) {
                rateText.setText(sValue);
            }
        }

        // Signal
        @Override
        public void onSignalValue(final String sValue, final Boolean isRed) {
            if (viewState.getState() == 1) {
                signalStatusText.setText(sValue);

                // A null isRed gives white text, true gives SymbolColors red and false gives
                // bright green.
                if (isRed == null) {
                    signalStatusText.setTextColor(Color.WHITE);
                } else {
                    if (isRed) {
                        signalStatusText.setTextColor(SymbolColors.colorRed);
                    } else {
                        signalStatusText.setTextColor(SymbolColors.colorBrightGreen);
                    }
                }
            }
        }

        @Override
        public void setLoading(boolean bLoading) {
            // While loading in tracking mode the readout becomes INVISIBLE, so it keeps its space,
            // whereas the selectors stay GONE; outside state 1 neither branch changes anything.
            if (bLoading && viewState.getState() == 1) {
                // During loading, set the content invisible
                signalContainer.setVisibility(View.INVISIBLE);
                buyTypeSelector.setVisibility(View.GONE);
                sumTypeSelector.setVisibility(View.GONE);
            } else if (viewState.getState() == 1) {
                signalContainer.setVisibility(View.VISIBLE);
                buyTypeSelector.setVisibility(View.GONE);
                sumTypeSelector.setVisibility(View.GONE);
                updateBuyTypeContainers();
            }
        }

        @Override
        public void onRangeChanged(final String sHeader, final String sMiddle, final String sFooter) {

            // The update is posted to the main looper, so this callback may be invoked from
            // another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(sHeader);
                    subtitleText.setText(sFooter);
                    // The header goes to titleText, the footer argument to subtitleText and the
                    // middle argument to footerText.
                    footerText.setText(sMiddle);


                    // The second post waits for the next layout pass so that getMeasuredWidth
                    // reflects the new text.
                    tableLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams params = tableLayout.getLayoutParams();
                            int parentWidth = tableLayout.getMeasuredWidth();
                            // Publishes the measured width, then widens the table to
                            // viewModel.width only when that is larger than a non-zero
                            // measurement: a width of 800 against a measured 600 sets 800, while
                            // the default width of 0 leaves the table as it is.
                            viewModel.measuredWidth.setValue(parentWidth);

                            int limitedWidth = viewModel.width.getValue();
                            if (parentWidth > 0 && limitedWidth > parentWidth) {
                                params.width = limitedWidth;
                                tableLayout.setLayoutParams(params);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onIndexSelected(int nIndex) {
            if (viewState.getState() == 1) {
                if (viewModel != null) {
                    // Writes the shared index only when it is set and differs from nIndex, so
                    // selecting the same point again dispatches nothing.
                    if (viewModel.trackingIndex.getValue() != null && viewModel.trackingIndex.getValue() != nIndex) {
                        viewModel.trackingIndex.setValue(nIndex);
                    }
                }
                viewState.setIndex(nIndex);
            }
        }

        @Override
        public void onLongPress() {
            // Toggles 0 to 1 and 1 to 0 through setSignalState, which also publishes
            // trackingActive; any other state is ignored.
            if (viewState.getState() == 0) {
                setSignalState(1);
            } else if (viewState.getState() == 1) {
                setSignalState(0);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof StatusNotifier) {
            // A null argument counts as event 0. A state event gives the notifier to the chart in
            // state 1 and clears it in state 0, then redoes visibility; an index event updates the
            // chart only while tracking.
            int nEvent = data == null ? 0 : (int) data;
            int nState = ((StatusNotifier) observable).getState();
            if (nEvent == StatusNotifier.EVENT_STATE) {
                if (nState == 1) {
                    signalView.setTrackingData(viewState);
                } else if (nState == 0) {
                    signalView.setTrackingData(null);
                }

                updateVisibilityByState();
            } else if (nEvent == StatusNotifier.EVENT_INDEX && nState == 1) {
                signalView.setTrackingData(viewState);
            }
        }
    }

    protected RadioGroup.OnCheckedChangeListener buyTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An id that no constant matches yields null, which selectBuyTypeOption ignores and
            // the observers map to view type 0.
            buyTypeData.setValue(BuyType.get(checkedId));
        }
    };

    protected RadioGroup.OnCheckedChangeListener sumTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // As with the buy type, an unmatched id yields null and view type 0.
            sumTypeData.setValue(SumType.get(checkedId));
        }
    };

    /**
     * Each constant holds the view id of its radio button, and get finds the constant by a linear
     * search over values.
     */
    protected enum BuyType {
        BuySell(R.id.buySellOption),
        NetBuySell(R.id.netBuySellOption);

        final int id;

        BuyType(int id) {
            this.id = id;
        }

        public static BuyType get(int id) {
            for (BuyType value : BuyType.values()) {
                if (value.id == id) {
                    return value;
                }
            }

            return null;
        }
    }

    /**
     * Same id lookup as BuyType, for the time and sum options.
     */
    protected enum SumType {
        Time(R.id.timeOption),
        Sum(R.id.sumOption);

        final int id;

        SumType(int id) {
            this.id = id;
        }

        public static SumType get(int id) {
            for (SumType value : SumType.values()) {
                if (value.id == id) {
                    return value;
                }
            }

            return null;
        }
    }
}
