/*
 * Shows one news story picked by a position argument, with its headline, date and text, plus a
 * short list of related stock quotes that can be tapped. The data provider, taken from the parent
 * fragment or the host in onAttach, supplies the news item, any cached story text, the stock codes
 * and the font size. When no cached text exists, the content is requested from brokerService, and
 * onStockNewsContent fills it in once a reply with the same serial arrives. showStory then formats
 * the time, shows the text and calls registerRelatedStocks. That method subscribes up to three
 * quotes on requestQueue, turns each code found in the story into a clickable span, and fills the
 * list, whose rows onSymbolsUpdated rebinds as quotes change. onQuoteDisconnected stops the broker
 * service and drops those subscriptions.
 */
package wellaBex.activity.Main.News;

import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.stockmanage.AddStockSelfAndManageDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.log.DebugLog;
import app.support.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.smartSearch.result.SmartSearchResultListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class NewNewsStoryFragment extends MBkUIFragment
{

    /**
     * Implemented by the parent fragment or the host context. It supplies the item for a position,
     * cached story text keyed by serial, the comma-separated stock codes, and a font size that
     * nextFontSize cycles.
     */
    public interface NewsDataProvider
    {
        FDCNewsItem getNewsItem(int position);

        String getStoryText(String sn);
        String getStockCode(int position);

        SymbolObj getSymbolObj();
        boolean isStorySelectable();
        void nextFontSize();
        double getFontSize();
    }

    /**
     * Resolved in onAttach the same way as the data provider and cleared in onDetach.
     */
    public interface NewsListener
    {
        void onStoryDisplayed();

        void setupBannerAd();
    }

    /**
     * Null until onAttach finds an implementer and again after onDetach; onDataReady and
     * onCreateOptionsMenu return early while it is null.
     */
    private NewNewsStoryFragment.NewsDataProvider dataProvider = null;
    private NewNewsStoryFragment.NewsListener listener = null;
    private RelatedStockAdapter relatedStockAdapter = null;

    private TextView headlineView = null;
    private ScrollView storyScrollView = null;
    private TextView storyView = null;
    private TextView dateView = null;

    /**
     * Null means no story text yet; onStockNewsContent only accepts incoming content while this is
     * null, so the first matching reply wins.
     */
    private String story = null;
    private LinearLayout backgroundLayout = null;

    private LinearLayout recoveryHintLayout = null;
    private ProgressBar progressBar = null;
    private TextView recoveryHintView = null;
    private FDCNewsItem newsItem = null;
    private ImageView fontSizeIcon = null;

    /**
     * Stored by applyTheme and later used by applyFontScale and bindItem, so both rely on
     * applyTheme having run first.
     */
    private ScreenAdapter screenAdapter = null;
    private String symbolName = null;
    /**
     * Shown as the row label in bindItem when a related quote has no name yet.
     */
    private String symbolId = null;
    private ListView relatedListView = null;


    /**
     * The position is stored under "Position", and getPosition reads it back with a default of 0.
     */
    public static NewNewsStoryFragment newInstance(int position) {
        NewNewsStoryFragment fragment = new NewNewsStoryFragment();

        Bundle args = new Bundle();
        args.putInt("Position", position);

        fragment.setArguments(args);

        return fragment;
    }

    // ===============================================================================
    // MBkUIFragment
    // ===============================================================================
    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_stock_analysis_new_news_story;
    }

    @Override
    protected void onDataReady()
    {
        if(dataProvider == null)
        {
            return;
        }

        // The headline, story and symbol fields are all read through the provider, and
        // headlineView must already be bound by initViews.
        newsItem = dataProvider.getNewsItem(getPosition());
        story = dataProvider.getStoryText(newsItem.getSn());
        symbolName = dataProvider.getSymbolObj().getSymbolName();
        symbolId = dataProvider.getSymbolObj().getSymbolId();

        // A code already set, for example by an earlier content reply, is kept instead of being
        // overwritten from the provider.
        if (stockCode == null)
        {
            stockCode = dataProvider.getStockCode(getPosition());
        }

        if (story != null && !story.isEmpty())
        {
            showStory();
        }
        else
        {
             // The story is fetched asynchronously; onStockNewsContent fills it in once it
             // arrives.
             brokerService.requestNewsContent(getActivity(), newsItem.getYmd(), newsItem.src, newsItem.sn);
            // Resets an empty cached string to null, because onStockNewsContent returns early on
            // any non-null story and would otherwise ignore the reply.
            story = null;
        }

        if(newsItem != null)
            headlineView.setText(newsItem.getTitle());

        // For this one fixed symbol label the options menu is switched off again, undoing
        // setHasOptionsMenu(true) from initViews.
        if(symbolName.equals("人氣新聞"))
            setHasOptionsMenu(false);
    }

    /**
     * Rebinds visible rows whose quote code matches an update for service 16. getChildAt counts
     * visible children, so index i lines up with adapter position i only while the list shows its
     * first row at the top.
     */
    @Override
    public void onSymbolsUpdated(byte serviceId, String symbolCode, ArrayList<Integer> idList) {
        super.onSymbolsUpdated(serviceId, symbolCode, idList);

        DebugLog.info("OnNewMemory", symbolCode);

        // An empty code returns before anything else, so not even notifyDataSetChanged runs for
        // it.
        if (symbolCode.length() <= 0)
            return;


        if (serviceId == 16
                && relatedStocks != null) {
            for (int i = 0; i < relatedStocks.size(); i++) {
                SymbolQuote symbolQuote = relatedStocks.get(i);
                if (symbolQuote.getSymbolCode().equals(symbolCode)) {
                    View view = relatedListView.getChildAt(i);
                    if (view != null) {
                        RelatedStockAdapter.RelatedStockViewHolder holder = (RelatedStockAdapter.RelatedStockViewHolder) view.getTag();
                        relatedStockAdapter.bindItem(holder, i);
                    }
                }
            }

        }

        // Runs for every non-empty update whatever the service id, refreshing all rows after the
        // targeted rebind above.
        if (relatedStockAdapter != null) {
            relatedStockAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPageRefresh()
    {
        super.onPageRefresh();
    }

    @Override
    public void onStockNewsContent(StockNewsContentItem item)
    {

        // The stock code is taken from the reply even when the story is already shown and the
        // reply is then ignored.
        if (stockCode == null && item.sStockCode != null)
            stockCode = item.sStockCode;
        if(story != null)
            return;
        if(newsItem != null)
        {
            // The reply's serial is normalised before comparison, so " 0123 " becomes "123" and
            // matches only an item whose getSn() is exactly "123"; a non-numeric serial becomes
            // "0".
            String sn = String.valueOf(toSafeNumberString(item.sSn));
            if (newsItem.getSn().equals(sn))
            {
                story = item.sStory;
                // This second check also covers an empty code, which the null-only check at the
                // top lets through.
                if (stockCode == null || stockCode.isEmpty())
                    stockCode = item.sStockCode;
                showStory();
            }
        }
    }

    public void onContentReady() {

    }

    private int getPosition()
    {
        Bundle data = getArguments();

        // Without arguments the fragment falls back to the first item.
        if(data == null)
            return 0;

        return data.getInt("Position", 0);
    }

    /**
     * Hides the background layout and reveals the story scroll view that applyTheme hid, then
     * links related stocks.
     */
    private void showStory()
    {
        backgroundLayout.setVisibility(View.GONE);

        String time = newsItem.getStringTime();

        // Without a string time, getTime() is read as epoch seconds and formatted as UTC hours and
        // minutes; 3600 gives 3,600,000 ms and "01:00". The long literal makes the multiply run in
        // long.
        if (time == null) {
            long timeMills = newsItem.getTime() * 1000L;
            Date date = new Date(timeMills);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = simpleDateFormat.format(date);
        }
        else if(!newsItem.getStringTime().contains(":"))
        {
            StringBuilder sb = new StringBuilder(newsItem.getStringTime().substring(0, 4));
            sb.insert(2, ":");
            time = String.valueOf(sb);
        }

        dateView.setText(newsItem.getDate() + " " + time);

        storyView.setText(story);
        storyScrollView.setVisibility(View.VISIBLE);
        // Related stocks are only set up when the code string is non-empty.
        if (stockCode != null && !stockCode.equals(""))
            registerRelatedStocks();
    }

    @Override
    protected void onQuoteDisconnected()
    {
        // Stops and releases the broker, then unregisters every related quote. The relatedStocks
        // list itself is kept, so a later registerRelatedStocks call does not rebuild or
        // re-register it.
        brokerService.stop();
        brokerService.release();
        unregisterRelatedStocks();
    }

    // ===============================================================================
    // Views
    // ===============================================================================
    @Override
    protected void initViews(LayoutInflater inflater, View root_view)
    {
        // Turned on for every instance here; onDataReady may turn it off for the fixed label.
        setHasOptionsMenu(true);
        headlineView = (TextView) root_view.findViewById(R.id.tv_headline);
        storyScrollView = (ScrollView) root_view.findViewById(R.id.scrollView_story);
        storyView = (TextView) root_view.findViewById(R.id.tv_story);
        dateView = (TextView) root_view.findViewById(R.id.tv_date);
        fontSizeIcon = (ImageView) root_view.findViewById(R.id.iv_aa);
        backgroundLayout = (LinearLayout) root_view.findViewById(R.id.layout_bg);
        this.recoveryHintLayout = (LinearLayout) root_view.findViewById(R.id.ll_recoveryhint);
        this.progressBar = (ProgressBar) root_view.findViewById(R.id.progressBar);
        this.recoveryHintView = (TextView) root_view.findViewById(R.id.tv_recoveryhint);
        adView = (AdView) root_view.findViewById(R.id.publisherAdView);
        this.relatedListView = (ListView) root_view.findViewById(R.id.listView);
        // The adapter reads the fragment's relatedStocks directly, so getCount returns 0 until
        // registerRelatedStocks builds the list.
        this.relatedStockAdapter = new RelatedStockAdapter(getActivity());
        this.relatedListView.setAdapter(relatedStockAdapter);

        // Selectability is only applied if the provider was already attached when the views were
        // built.
        if(this.dataProvider != null)
            storyView.setTextIsSelectable(this.dataProvider.isStorySelectable());

    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root_view)
    {

    }

    @Override
    protected void setupListeners(View root_view)
    {
        // Loads a banner with a default request; the listener only logs successful loads.
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        fontSizeIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Advances the provider's font size and applies it to the story and date only; the
                // headline keeps its fixed size of 13.
                dataProvider.nextFontSize();
                applyFontScale(dataProvider.getFontSize());
            }
        });

    }

    /**
     * Dereferences dataProvider, so the provider must be attached by now. The story starts hidden
     * and the recovery hint starts visible until showStory swaps them.
     */
    @Override
    protected void applyTheme(View root_view, ScreenAdapter screenAdapter)
    {
        this.screenAdapter = screenAdapter;
        screenAdapter.adaptTextViewText(13, headlineView);
        screenAdapter.adaptTextViewText(dataProvider.getFontSize(), storyView);
        screenAdapter.adaptTextViewText(dataProvider.getFontSize(), dateView);
        backgroundLayout.setPadding(screenAdapter.scaleX(0), screenAdapter.scaleY(10), screenAdapter.scaleX(0), 0);
        headlineView.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us));
        dateView.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));
        storyView.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));

        screenAdapter.adaptView(this.storyScrollView);
        this.storyScrollView.setVisibility(View.GONE);
        screenAdapter.adaptView(this.recoveryHintLayout);
        screenAdapter.adaptView(this.progressBar);
        screenAdapter.adaptTextView(this.recoveryHintView);
        this.recoveryHintLayout.setVisibility(View.VISIBLE);

        AdHelper.updateAdViewVisibility(getContext(), adView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked first and the context second, so when both implement an
        // interface the context's instance wins.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NewNewsStoryFragment.NewsDataProvider) {
            this.dataProvider = (NewNewsStoryFragment.NewsDataProvider) parentFragment;
        }

        if (parentFragment instanceof NewNewsStoryFragment.NewsListener) {
            this.listener = (NewNewsStoryFragment.NewsListener) parentFragment;
        }

        if (context instanceof NewNewsStoryFragment.NewsDataProvider) {
            this.dataProvider = (NewNewsStoryFragment.NewsDataProvider) context;
        }

        if (context instanceof NewNewsStoryFragment.NewsListener) {
            this.listener = (NewNewsStoryFragment.NewsListener) context;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without a provider the menu is neither passed to super nor inflated.
        if (this.dataProvider == null)
            return;

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.mbkui_menu_fragment_quote_category, menu);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment holds no reference to the parent or host after detaching.
        this.dataProvider = null;
        this.listener = null;
    }

    private AdView adView;

    /**
     * Apart from debug logging on load, every callback only defers to the base AdListener.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            DebugLog.debug("RDLog", "Ad Loaded");
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
        }
    };

    /**
     * Binds rows for relatedStocks. The holder field only keeps the holder from the last getView
     * call.
     */
    private class RelatedStockAdapter extends BaseAdapter {

        private RelatedStockViewHolder holder = null;

        private RelatedStockAdapter(Context context) {
        }

        @Override
        public int getCount() {
            if (relatedStocks == null)
                return 0;
            return relatedStocks.size();
        }

        @Override
        public Object getItem(int position) {
            if (relatedStocks != null)
                return relatedStocks.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void bindItem(RelatedStockViewHolder holder, int position) {

            // Guards against a position past the list, for example from a rebind after the list
            // changed.
            if (position >= relatedStocks.size())
                return;

            final SymbolQuote symbolQuote = relatedStocks.get(position);
            String symbolName = null;


            // Field 47 of the quote is used as the display name, and the same field is passed to
            // the add dialog.
            if (symbolQuote != null)
                symbolName = symbolQuote.getText(47);

            // A row only shows its content once a name is available, and each time that happens
            // the list height is measured again.
            if (symbolName != null && !symbolName.isEmpty()) {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.symbolNameView.setText(symbolName);
                updateRelatedListHeight();
            } else {
                // Falls back to the fragment's symbolId, which is the news page's symbol and not
                // the row's own code.
                holder.symbolNameView.setText(symbolId);
            }
            holder.symbolNameView.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us));

            PriceTextView.bindPriceDefault(holder.priceView, symbolQuote, 0);
            PriceTextView.bindPriceSignedDefault(holder.changeView, symbolQuote, 6, getActivity(), screenAdapter.scaleY(12));
            PriceTextView.bindPriceSignedDefault(holder.changePercentView, symbolQuote, 7, getActivity(), screenAdapter.scaleY(12));
            // The value is cast to int, which drops any fraction, so 1234.9 shows as "1234".
            holder.volumeView.setText(String.valueOf((int) symbolQuote.getValue(1)));
            holder.volumeView.setTextColor(getActivity().getResources().getColor(R.color.mbkapp_color_ocs_quote_symbol));


        }

        @Override
        public View getView(final int position, View convertView, ViewGroup vieGroup) {

            // A position past the count returns the recycled view unchanged, which can be null.
            if (position >= getCount())
                return convertView;

            // A new row is inflated and its holder stored as the view's tag; recycled rows reuse
            // the holder from that tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.mbkui_layout_fragment_new_news_related_stock_child, null);

                holder = new RelatedStockViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RelatedStockViewHolder) convertView.getTag();
            }

            if (relatedStocks == null)
                return convertView;

            bindItem(holder, position);
            applyTextPadding(holder, position);

            // The click listeners are set again on every bind so they capture the row's current
            // position.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SymbolQuote symbolQuote = NewNewsStoryFragment.this.relatedStocks.get(position);
                    String code = symbolQuote.getSymbolCode();
                    // Opens the add-to-portfolio dialog with the quote's market type, code and
                    // field-47 name; both callbacks do nothing.
                    new AddStockSelfAndManageDialog(symbolQuote.getMarketType(), code, symbolQuote.getText(47), SmartSearchResultListView.primaryMode, new AddStockSelfAndManageDialog.DialogCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }).showDialog(getParentFragmentManager());
                }
            });

            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a list of every related quote, with empty names, so the overview
                    // opens on the tapped one while the whole group travels with it.
                    ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();

                    for (final SymbolQuote symbolQuote : relatedStocks) {
                        SymbolObj e = new SymbolObj(symbolQuote.getSymbolCode(), "", symbolQuote.getMarketType());
                        symbols.add(e);
                    }

                    openStockOverview(((SymbolQuote) relatedStocks.get(position)).getMarketType(), ((SymbolQuote) relatedStocks.get(position)).getSymbolCode(), symbols);
                }
            });

            return convertView;
        }

        private void applyTextPadding(RelatedStockViewHolder holder, int position) {
            // Each text view auto-sizes between 14 and 16 in steps of 1, with unit 1 meaning dp.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.symbolNameView, 14, 16, 1, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.changeView, 14, 16, 1, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.changePercentView, 14, 16, 1, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.volumeView, 14, 16, 1, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.priceView, 14, 16, 1, 1);
        }

        /**
         * Caches the row's views, looked up once when the row is inflated.
         */
        private class RelatedStockViewHolder {
            LinearLayout background;
            LinearLayout contentLayout;
            TextView symbolNameView;
            TextView priceView;
            TextView changeView;
            TextView changePercentView;
            TextView volumeView;
            ImageView addButton;

            RelatedStockViewHolder(View view) {
                background = (LinearLayout) view.findViewById(R.id.layout_background);
                contentLayout = (LinearLayout) view.findViewById(R.id.layout_bg);
                symbolNameView = (TextView) view.findViewById(R.id.tv_symbolName);
                priceView = (TextView) view.findViewById(R.id.tv_price);
                changeView = (TextView) view.findViewById(R.id.tv_list_change);
                changePercentView = (TextView) view.findViewById(R.id.tv_news_list_changeper);
                volumeView = (TextView) view.findViewById(R.id.tv_news_list_vol);
                addButton = (ImageView) view.findViewById(R.id.iv_Add_PortfolioQuote);
            }
        }
    }

    /**
     * Caps both the number of quotes collected and the number of rows used for the height
     * calculation.
     */
    private final int relatedStockLimit = 3;
    /**
     * Comma-separated codes that may carry a ".TWN" suffix; it comes from the provider or a
     * content reply.
     */
    private String stockCode = null;
    private ArrayList<SymbolQuote> relatedStocks = null;

    private void unregisterRelatedStocks() {
        if (relatedStocks != null) {
            for (final SymbolQuote symbolQuote : relatedStocks) {
                String code = symbolQuote.getSymbolCode();
                // Each code in the list is unregistered from service 16.
                requestQueue.unRegSymbol((byte) 16, code);
            }
        }
    }

    /**
     * Builds the quote list only once, while it is null. With "A.TWN,B,C,D" it registers A, B and
     * C and stops once three quotes are collected. A code with no cached quote is registered but
     * not listed and does not count toward the three.
     */
    private void registerRelatedStocks() {

        if (relatedStocks == null) {
            relatedStocks = new ArrayList<SymbolQuote>();

            if (stockCode != null && !stockCode.isEmpty()) {
                String[] codes = stockCode.split(",");
                for (final String code : codes) {
                    String cleanCode = code.replace(".TWN", "");
                    requestQueue.regSymbol((byte) 16, cleanCode);
                    SymbolQuote sq = requestQueue.getData((byte) 16, cleanCode);
                    if (sq != null) {
                        relatedStocks.add(sq);
                    }
                    if (relatedStocks.size() >= relatedStockLimit)
                        break;
                }
            }
        }

        if (stockCode != null) {
            // Linking runs over every code, not only the first three, so a code with no quote can
            // still become a link in the text.
            String[] codes = stockCode.replace(".TWN", "").split(",");
            for (final String code : codes) {
                linkSymbolsInStory((byte) 16, code);
            }
            // Without LinkMovementMethod the clickable spans would draw but not respond to taps.
            storyView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        updateRelatedListHeight();
    }

    /**
     * Saves the symbol list into the portfolio group's news temp list under a fixed label, then
     * starts the overview with entry point 16 plus the chosen service id and code.
     */
    private void openStockOverview(final byte serviceId, final String symbolCode, ArrayList<SymbolObj> symbols) {
        PortfolioSymbolGroup portfolioSymbolGroup = (PortfolioSymbolGroup) AppSettings.getInstance(getContext()).getSymbolGroupFile();
        portfolioSymbolGroup.saveNewsTempSymbols("新聞", symbols);
        Intent intent = new Intent(getActivity(),
                StockOverviewActivity.class);

        intent.putExtra("啟始進入點", 16);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolCode);
        startActivity(intent);
    }

    /**
     * Refreshes the adapter and, when quotes exist, adds a one-shot layout listener that sizes the
     * list to its rows. relatedStocks must be non-null here.
     */
    private void updateRelatedListHeight() {
        relatedStockAdapter.notifyDataSetChanged();

        if (relatedStocks.size() > 0) {
            relatedListView.setVisibility(View.VISIBLE);
            relatedListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int totalHeight = 0;
                    // Sums the heights of up to three laid-out children; rows not yet laid out add
                    // nothing.
                    int displayCount = Math.min(relatedStocks.size(), relatedStockLimit);
                    for (int i = 0; i < displayCount; i++) {
                        View listItem = relatedListView.getChildAt(i);
                        if (listItem != null) {
                            totalHeight += listItem.getHeight();
                        }
                    }

                    ViewGroup.LayoutParams params = relatedListView.getLayoutParams();
                    // The height only grows; rows of 120, 120 and 130 with a current height of 200
                    // give 370.
                    params.height = Math.max(totalHeight, params.height);
                    relatedListView.setLayoutParams(params);

                    // The listener removes itself after one pass, so each call adds exactly one
                    // measurement.
                    relatedListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Adds clickable spans in place on the text object the story view holds, so no new setText is
     * needed. The cast requires that text to be a SpannableString.
     */
    private void linkSymbolsInStory(final byte serviceId, final String symbolId) {
        if (getActivity() == null)
            return;

        final int color = getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us);

        SpannableString spannableString = (SpannableString) storyView.getText();
        if (spannableString != null && spannableString.length() > 0) {

            // Matching runs on the view text, ignoring case, so the offsets line up with the spans
            // set on that same text.
            String text = spannableString.toString();

            // Matches the quoted code between word boundaries, ignoring case; "AB12" matches in
            // "ab12," but not inside "AB123".
            Pattern pattern = Pattern.compile("(?<=\\b)" + Pattern.quote(symbolId) + "(?=\\b)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher matcher = pattern.matcher(text);

            while (matcher.find()) {

                int start = matcher.start();
                int end = matcher.end();

                // Each match gets its own span, which opens the overview with just this one code.
                // The span is drawn in the title colour without an underline.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {

                        ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();

                        SymbolObj e = new SymbolObj(symbolId, "", serviceId);
                        symbols.add(e);

                        openStockOverview(serviceId, symbolId, symbols);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                };

                // Only spans that fit inside the text are set.
                if (start >= 0 && end <= spannableString.length())
                    spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Relies on screenAdapter from applyTheme and resizes the story and date only.
     */
    private void applyFontScale(double fontSize) {
        screenAdapter.adaptTextViewText(fontSize, storyView);
        screenAdapter.adaptTextViewText(fontSize, dateView);
    }

    @Override
    public void onSymbolsChanged(byte serviceId, String symbolCode,
                                 ArrayList<Integer> mBSymbolQuoteDefList) {
        super.onSymbolsChanged(serviceId, symbolCode, mBSymbolQuoteDefList);

        // Forwards a change to the update handler, so each base handler runs once and the related
        // rows are rebound.
        onSymbolsUpdated(serviceId, symbolCode, mBSymbolQuoteDefList);
    }

    /**
     * Trims, parses as int and prints back, so " 007" becomes "7" and "+5" becomes "5".
     * Non-numeric or out-of-range text logs the error and gives "0". A null argument throws
     * NullPointerException from trim, which this catch does not handle.
     */
    public String toSafeNumberString(String s) {
        try {
            // Parse to integer and return as string
            return Integer.toString(Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            DebugLog.logException("RDLog", e);
            return "0";
        }
    }
}
