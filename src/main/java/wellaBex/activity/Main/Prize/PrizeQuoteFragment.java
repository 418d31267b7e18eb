/*
 * Downloads a cloud stock list chosen by the fragment's display type and shows it in one of two
 * child quote fragments, picked by the host's mode. initViews clears `quotes`, opens a progress
 * dialog and starts the request. onDataReceived swaps in the new list, pushes it to the grid child
 * and closes the dialog. The host drives a spoken price session through the QuoteCallback from
 * getCallback, and the children's price changes, list loads and removals reach that session only
 * while it runs and the host is ready. Host links are taken in onAttach and dropped in onDetach.
 */
package wellaBex.activity.Main.Prize;

import wellaBex.object.MLink.MLinkCloudUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.log.DebugLog;
import app.quote2.StockItem;
import app.speech.SymbolListSpeaker;
import app.speech.TtsSpeaker;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import com.midero.wellaBex.R;

import app.mlink.cloud.DownloadData;
import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.RewGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.quote.WindMetroQuoteFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;

public class PrizeQuoteFragment extends MBkUIFragment implements
        RewGridQuoteFragment.QuoteListener,
        RewGridQuoteFragment.QuoteDataSource,
        WindMetroQuoteFragment.QuoteActionListener,
        WindMetroQuoteFragment.QuoteDataProvider,
        MLinkCloudUtils.CloudCallback {

    /**
     * Selects which child quote fragment refreshView installs in the frame.
     */
    public enum E_QuotePrizeMode {
        RewGrid,
        WindMetro
    }

    /**
     * Found on the parent fragment or the activity in onAttach; getMode picks the child and
     * isReady gates every session operation.
     */
    public interface ModeHost {
        E_QuotePrizeMode getMode();
        boolean isReady();
    }

    /**
     * Host side that is told about item or column taps, session endings and refresh starts.
     */
    public interface QuoteActionListener {
        void onQuoteRequested(int linkType, byte market, String symbol, int linkFlags);
        void onSessionClosed(int linkFlags);
        void onReset();
    }

    /**
     * Handed to the host by getCallback so it can start, query and end the spoken session over the
     * current quote list.
     */
    public interface QuoteCallback {
        ArrayList<StockItem> getQuotes();

        boolean hasActiveSession();

        void endSession();

        void onPriceClicked(double price, int soundDuration);
    }

    private ModeHost modeHost;
    private QuoteActionListener quoteListener;
    private QuoteCallback callback = new QuoteCallback() {
        @Override
        public ArrayList<StockItem> getQuotes() {
            return quotes;
        }

        @Override
        public void onPriceClicked(double price, int soundDuration) {
            // With no host or a host that is not ready, a click does nothing at all.
            if (modeHost == null || false == modeHost.isReady()) {
                return;
            }

            // This stop runs before the child-listener checks below, so a click with no child
            // listener still stops the running speaker.
            if (quoteSession != null) {
                quoteSession.stop();
            }

            if (E_QuotePrizeMode.WindMetro == mode) {
                if (windMetroListener == null) {
                    return;
                }

                // The speaker reads from the list the active child currently holds. A new session
                // replaces the reference after any previous one has been stopped.
                quoteSession = new SymbolListSpeaker(getActivity(), price, soundDuration, windMetroListener.getQuoteList(), sessionListener);
            } else {
                if (rewGridListener == null) {
                    return;
                }

                // In RewGrid mode the speaker reads the grid holder's data, which
                // refreshGridQuotes keeps equal to `quotes`.
                quoteSession = new SymbolListSpeaker(getActivity(), price, soundDuration, rewGridListener.getData(), sessionListener);
            }

            quoteSession.start();
        }

        @Override
        public boolean hasActiveSession() {
            // Reports false whenever the host is missing or not ready, even if a speaker exists.
            if (modeHost == null || false == modeHost.isReady() || quoteSession == null) {
                return false;
            }

            return quoteSession.isRunning();
        }

        @Override
        public void endSession() {
            if (modeHost == null || false == modeHost.isReady() || quoteSession == null) {
                return;
            }

            // Clearing the reference makes hasActiveSession return false and stops update
            // forwarding; the host then receives flags 0.
            quoteSession.stop();
            quoteSession = null;

            if (quoteListener != null) {
                quoteListener.onSessionClosed(0);
            }
        }
    };

    private SymbolListSpeaker quoteSession = null;
    /**
     * When the speaker reports a state change the session is dropped, so the next price click
     * builds a new one, and the speaker's flags go to the host.
     */
    private TtsSpeaker.StateListener sessionListener = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int linkFlags) {
            quoteSession = null;

            if (quoteListener != null) {
                quoteListener.onSessionClosed(linkFlags);
            }
        }
    };

    /**
     * Data handles taken from the child fragments in refreshView; they stay null until the
     * matching child is first created.
     */
    private RewGridQuoteFragment.QuoteHolder rewGridListener = null;
    private WindMetroQuoteFragment.QuoteListSource windMetroListener = null;

    /**
     * Stays RewGrid until refreshView reads the host's mode.
     */
    private E_QuotePrizeMode mode = E_QuotePrizeMode.RewGrid;

    private RewGridQuoteFragment rewGridFragment = null;
    private WindMetroQuoteFragment windMetroFragment = null;

    private ScreenAdapter dimenHelper = null;
    private ProgressDialog progressDialog = null;
    private MLinkCloudUtils cloudUtils = null;

    private SymbolGroup symbolGroup = null;
    /**
     * Shared list returned by getQuotes, getQuoteList and getQuoteItems; onDataReceived replaces
     * the reference, so callers see the newest list only when they ask again.
     */
    private ArrayList<StockItem> quotes = new ArrayList<>();

    private boolean initialized = false;

    /**
     * Only the grid child is pushed to, and only in RewGrid mode; nothing is pushed in WindMetro
     * mode.
     */
    private void refreshGridQuotes() {
        if (E_QuotePrizeMode.RewGrid == mode && rewGridListener != null) {
            rewGridListener.setData(quotes);
        }
    }

    /**
     * The reference is cleared only when a showing dialog is dismissed; any exception from dismiss
     * is logged and swallowed.
     */
    private void dismissProgress() {
        try {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }
    }

    /**
     * Reads the value stored by newInstance, defaulting to 0; this needs an arguments bundle,
     * which only newInstance sets.
     */
    private int getDisplayType() {
        Bundle bundle = getArguments();
        return bundle.getInt("DisplayType", 0);
    }

    /**
     * Keeping the type in the arguments bundle lets it survive fragment recreation, because
     * Android restores fragment arguments.
     */
    public static PrizeQuoteFragment newInstance(int displayType) {
        PrizeQuoteFragment fragment = new PrizeQuoteFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("DisplayType", displayType);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Any earlier dialog is closed first so only one shows; the new one is not cancelable and
     * stays until dismissProgress runs.
     */
    private void showProgress(String message) {
        dismissProgress();

        progressDialog = ProgressDialog.show(
                getActivity(),
                getString(R.string.mbroker_app_name),
                message,
                false,
                false);
    }

    private void startCloudDownload(String cloudKey) {
        // The dialog stays open until onDataReceived or onError calls dismissProgress.
        showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_prize_message_download));
        cloudUtils.uploadContent(this, cloudKey);
    }

    @Override
    public void onQuoteChanged(byte bySymbol, String szSymbol, ArrayList<Integer> indexes) {
        // Price changes reach the speaker only while a session is running and the host is ready;
        // otherwise they are dropped.
        if (modeHost != null && true == modeHost.isReady() && quoteSession != null && quoteSession.isRunning()) {
            quoteSession.onPriceUpdate(bySymbol, szSymbol, indexes);
        }
    }

    @Override
    public void onExtraClicked(WindMetroQuoteFragment wmf) {

    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public boolean isCustomNameEnabled(byte bySymbol) {
        return false;
    }

    @Override
    public int getVerticalSpacing() {
        // Scaled through dimenHelper, which stays null until applyTheme stores it.
        return dimenHelper.scaleY(7.0);
    }

    @Override
    public void onSettingsClicked(WindMetroQuoteFragment wmf) {

    }

    @Override
    public ArrayList<StockItem> getQuoteList() {
        return quotes;
    }

    @Override
    public int getHorizontalSpacing() {
        return dimenHelper.scaleX(7.0);
    }

    @Override
    public void onQuotesRendered(WindMetroQuoteFragment wmf, ArrayList<StockItem> items) {

    }

    @Override
    public Rect getGridPadding() {
        // The same 7-unit padding on every side, scaled separately per axis.
        return new Rect(
                dimenHelper.scaleX(7.0),
                dimenHelper.scaleY(7.0),
                dimenHelper.scaleX(7.0),
                dimenHelper.scaleY(7.0));
    }

    @Override
    public void onDataReceived(ArrayList<StockItem> arrayList) {
        // The received list is used as is, not copied, then pushed to the grid child before the
        // dialog closes.
        quotes = arrayList;

        refreshGridQuotes();
        dismissProgress();
    }

    @Override
    public void onItemActionRequested(WindMetroQuoteFragment wmf, byte bySymbol, String szSymbol, int stockCount) {

    }

    @Override
    public boolean isSummaryMode() {
        return false;
    }

    @Override
    public void onColumnActionRequested(WindMetroQuoteFragment wmf, byte bySymbol, String szSymbol, String szName, int stockCount, int columnType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        if (quoteListener == null) {
            return;
        }

        // Passes the display type as linkType and stockCount as linkFlags, the same mapping as
        // onItemTapped.
        quoteListener.onQuoteRequested(getDisplayType(), bySymbol, szSymbol, stockCount);
    }

    public void onQuoteRefresh() {

    }

    @Override
    public void onDownloadSuccess(DownloadData data, String category, String szSymbol) {

    }

    @Override
    public boolean isDataReady() {
        return false;
    }

    @Override
    protected void onDataReady() {
        refreshView();
    }

    @Override
    public void refreshView() {
        // The mode is read again on every refresh; without a host it falls back to RewGrid.
        mode = (modeHost != null) ? modeHost.getMode() : E_QuotePrizeMode.RewGrid;

        // create the child quote fragment for the current mode once
        if (E_QuotePrizeMode.WindMetro == mode) {
            // The child is built and committed only if absent, so repeated refreshes in one mode
            // reuse it.
            if (windMetroFragment == null) {
                windMetroFragment = new WindMetroQuoteFragment();
                windMetroListener = windMetroFragment.getQuoteListProvider();

                // replace removes whatever child is in the frame, and the fragment's toString
                // serves as its tag.
                getChildFragmentManager().beginTransaction().replace(
                                R.id.frameLayout,
                                windMetroFragment,
                                windMetroFragment.toString())
                        .commit();
            }

            // Dropping the other mode's reference means switching back later builds and commits a
            // fresh fragment.
            rewGridFragment = null;
        } else {
            if (rewGridFragment == null) {
                rewGridFragment = new RewGridQuoteFragment();
                rewGridListener = rewGridFragment.getDataHolder();

                getChildFragmentManager().beginTransaction().replace(
                                R.id.frameLayout,
                                rewGridFragment,
                                rewGridFragment.toString())
                        .commit();
            }

            windMetroFragment = null;
        }
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    public void onListUpdated(ArrayList<StockItem> arrayList) {

    }

    @Override
    public void onError(int errorCode, String message) {
        // On failure only the dialog is closed; `quotes` keeps whatever it held before.
        dismissProgress();
    }

    @Override
    public boolean canShowBadge() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_quote_mode;
    }

    @Override
    public void onItemTapped(byte bySymbol, String szSymbol, int stockCount) {
        if (quoteListener == null) {
            return;
        }

        quoteListener.onQuoteRequested(getDisplayType(), bySymbol, szSymbol, stockCount);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        // Cleared first so the list stays empty until a download delivers data.
        quotes.clear();

        cloudUtils = new MLinkCloudUtils(getActivity());

        // each display type loads its own cloud stock list
        switch (getDisplayType()) {
            case 0:
                startCloudDownload("FocusStock");
                break;
            case 1:
                startCloudDownload("WatchStockTop30_Last7_NoTw50");
                break;
            case 2:
                startCloudDownload("WatchStockTop30_NoTw50");
                break;
            // Any other display type starts no download and shows no dialog, leaving `quotes`
            // empty.
            default:
                break;
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    public boolean isHighlightEnabled() {
        return true;
    }

    @Override
    protected void setupListeners(View root) {

    }

    @Override
    public ArrayList<CategoryItem> getFunctionItems(byte bySymbol, String szSymbol, int stockCount) {
        return null;
    }

    @Override
    public ArrayList<StockItem> getQuoteItems() {
        return quotes;
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter res) {
        // Stores the scaler that the spacing, padding and column-count methods depend on.
        dimenHelper = res;
    }

    @Override
    public void onListLoaded(ArrayList<StockItem> arrayList) {
        // A reloaded list replaces the speaker's symbols only for a running session with a ready
        // host.
        if (modeHost != null && true == modeHost.isReady() && quoteSession != null && quoteSession.isRunning()) {
            quoteSession.setSymbols(arrayList);
        }
    }

    @Override
    public void onRefreshStarted() {
        if (quoteListener == null) {
            return;
        }

        // Refresh starts are passed to the host as a reset.
        quoteListener.onReset();
    }

    @Override
    public int getColumnCount(Context context) {
        // one column per 180 scaled units of screen width, at least two
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1080 px at scaled density 3.0 gives 360 / 180 = 2 columns, and 1440 px at
        // 2.0 gives 720 / 180 = 4.
        int counts = (int)((dm.widthPixels / dimenHelper.getScaledDensity()) / 180.0f);

        // 720 px at density 3.0 gives 1, which is raised to 2.
        return (counts < 2) ? 2 : counts;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked first and the activity second, so an activity that
        // implements an interface overrides the parent.
        Fragment hostFragment = getParentFragment();

        if (hostFragment instanceof ModeHost) {
            modeHost = (ModeHost)hostFragment;
        }

        if (hostFragment instanceof QuoteActionListener) {
            quoteListener = (QuoteActionListener)hostFragment;
        }

        if (context instanceof ModeHost) {
            modeHost = (ModeHost)context;
        }

        if (context instanceof QuoteActionListener) {
            quoteListener = (QuoteActionListener)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detach, every host-gated path returns early and nothing notifies the host.
        modeHost = null;
        quoteListener = null;
    }

    @Override
    public void onErrorNotify(int i, String s, boolean b) {

    }

    @Override
    public int getEmptyImageRes() {
        return 0;
    }

    @Override
    public boolean isEmptyState() {
        return false;
    }

    @Override
    public void onQuoteRemoved(byte bySymbol, String szSymbol) {
        if (modeHost != null && true == modeHost.isReady() && quoteSession != null && quoteSession.isRunning()) {
            // A removed symbol is handed to a running speaker through promoteSymbol.
            quoteSession.promoteSymbol(bySymbol, szSymbol);
        }
    }

    /**
     * Always returns the same callback instance, which reads this fragment's current state.
     */
    public QuoteCallback getCallback() {
        return callback;
    }
}
