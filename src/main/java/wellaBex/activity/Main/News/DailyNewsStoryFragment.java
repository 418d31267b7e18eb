/*
 * Displays one news story (headline, time and body text) and, when the story names a symbol, a
 * quote strip and a child trend chart for that symbol. A caller must hand over a StoryDataSource
 * through setDataSource before the base class runs its hooks. initViews binds the views,
 * applyTheme sizes and colors them using the source's font size, and onDataReady copies the story
 * fields, registers the symbol with the request queue and fills the strip. Quote pushes arrive
 * through onQuoteUpdated, which redraws the strip and re-highlights the symbol in the body. The
 * fragment also serves as host and callback for the trend chart, supplying its symbol, service id
 * and color arrays.
 */
package wellaBex.activity.Main.News;

import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.AddStockDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.colors.SymbolColors;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import ui.ShareImageHelper;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.TextureTendencyview.TextureTendencyFragment;
import melreRen.fragment.technical.TaChartConstants;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.PriceTextView;

import com.google.android.gms.ads.AdListener;

import app.support.AdHelper;

import app.AnalyticsTracker;
import app.AppSettings;
import app.PortfolioSymbolGroup;

public class DailyNewsStoryFragment extends MBkUIFragment implements TextureTendencyFragment.ChartHost, TextureTendencyFragment.ChartCallback {
    /**
     * Supplies the story and its display settings; getFontSize must reflect toggleFontSize,
     * because the font button toggles the size and then immediately reads it back.
     */
    public interface StoryDataSource {
        String getSymbolId();
        String getSymbolName();
        String getNewsType();
        String getHeadline();
        String getTime();
        String getSource();
        String getStoryText();
        String getAuthor();
        String getCategory();
        String getUrl();
        byte getServiceId();
        double getFontSize();
        void toggleFontSize();
        boolean isTextSelectable();
    }

    /**
     * Receives the chart's auto-scale flag from onAutoScaleChanged.
     */
    public interface StoryListener {
        void onVisibilityChanged(boolean show);
    }

    private StoryDataSource dataSource = null;
    private StoryListener listener = null;
    private TextView headlineView = null;
    private ScrollView storyScrollView = null;
    private TextView dateView = null;
    private TextView storyView = null;
    private LinearLayout stockLayout = null;
    private LinearLayout backgroundLayout = null;
    private TextView symbolNameView = null;
    private TextView priceView = null;
    private TextView changeView = null;
    private TextView changePercentView = null;
    private TextView volumeView = null;
    /**
     * These story fields are filled from the data source in onDataReady, and reloadData updates
     * symbolId, symbolName and serviceId; until then they hold empty strings, which is what
     * reportPageView sees if the page becomes visible first.
     */
    private String symbolId = "";
    private String symbolName = "";
    private String source = "";
    private String headline = "";
    private String category = "";
    private String url = "";
    private String author = "";
    private String newsType = "";
    private ImageView adImageView = null;
    /**
     * Paired with symbolId in every request queue call and returned as the chart type, so it must
     * match the chartType of quote pushes for onQuoteUpdated to react.
     */
    private byte serviceId = 16;
    /**
     * Cached quote from the request queue; refreshStockInfo fetches a new one only while this is
     * null.
     */
    private SymbolQuote quote = null;
    /**
     * Created in applyTheme and used by setTextSize, onDataReady and refreshStockInfo, so those
     * rely on applyTheme having run first.
     */
    private ScaledScreenAdapter textHelper = null;
    private AdView adView;
    private TextureTendencyFragment tendencyFragment;
    private FrameLayout chartContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_other_fragment_daily_news_story;
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, View view) {
        AdHelper.updateAdViewVisibility(requireContext(), view.findViewById(R.id.publisherAdView));
        headlineView = view.findViewById(R.id.tv_headline);
        storyScrollView = view.findViewById(R.id.scrollView_story);
        storyView = view.findViewById(R.id.tv_story);
        dateView = view.findViewById(R.id.tv_date);
        stockLayout = view.findViewById(R.id.layout_stock);
        symbolNameView = view.findViewById(R.id.tv_story_symbolname);
        priceView = view.findViewById(R.id.tv_story_price);
        changeView = view.findViewById(R.id.tv_story_change);
        changePercentView = view.findViewById(R.id.tv_news_list_changeper);
        volumeView = view.findViewById(R.id.tv_story_vol);
        backgroundLayout = view.findViewById(R.id.layout_bg);
        chartContainer = view.findViewById(R.id.frameLayout);
        adView = view.findViewById(R.id.publisherAdView);
        adImageView = view.findViewById(R.id.iv_aa);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {
    }

    @Override
    protected void setupListeners(View view) {
        stockLayout.setOnClickListener(stockClickListener);
        // The listener is attached before loadAd so that callbacks for this request reach
        // adListener.
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // This image acts as the font-size button: it flips the source's size, then reapplies the
        // new size to the body and date only.
        adImageView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dataSource.toggleFontSize();
                setTextSize(dataSource.getFontSize());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        textHelper = ScaledScreenAdapter.getScaledInstance(getContext());
        textHelper.adaptTextView(headlineView);
        textHelper.adaptView(adImageView);
        // Body and date are sized from the source's font size so they agree with later toggles
        // applied by setTextSize; the headline and quote strip use fixed scaling.
        textHelper.adaptTextViewText(dataSource.getFontSize(), storyView);
        textHelper.adaptTextViewText(dataSource.getFontSize(), dateView);
        textHelper.adaptView(storyView);
        textHelper.adaptView(dateView);
        textHelper.adaptTextView(symbolNameView);
        textHelper.adaptTextView(priceView);
        textHelper.adaptTextView(changeView);
        textHelper.adaptTextView(changePercentView);
        textHelper.adaptTextView(volumeView);
        headlineView.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us));
        storyView.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));
        symbolNameView.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us));
        dateView.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));
        if (dataSource != null) {
            storyView.setTextIsSelectable(dataSource.isTextSelectable());
        }
        textHelper.adaptView(storyScrollView);
        textHelper.adaptView(chartContainer);
        textHelper.adaptView(adView);
        textHelper.adaptView(stockLayout);
    }

    /**
     * A page view is reported each time the fragment becomes visible and never when it is hidden,
     * using the fields copied in onDataReady.
     */
    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        if (z) {
            reportPageView();
        }
    }

    private void setTextSize(double fontSize) {
        textHelper.adaptTextViewText(fontSize, storyView);
        textHelper.adaptTextViewText(fontSize, dateView);
    }

    /**
     * Two layouts are possible: with a symbol id, the options menu, quote strip, highlighting and
     * chart are enabled; without one, the body fills the screen and the strip is hidden.
     */
    @Override
    protected void onDataReady() {
        if (dataSource != null) {
            symbolId = dataSource.getSymbolId();
            symbolName = dataSource.getSymbolName();
            source = dataSource.getSource();
            headline = dataSource.getHeadline();
            category = dataSource.getCategory();
            serviceId = dataSource.getServiceId();
            author = dataSource.getAuthor();
            url = dataSource.getUrl();
            newsType = dataSource.getNewsType();
            headlineView.setText(dataSource.getHeadline());
            dateView.setText(dataSource.getTime());
            // A null or empty symbol id takes the plain-text path below.
            if (symbolId != null && symbolId.length() > 0) {
                setHasOptionsMenu(true);
                stockLayout.setVisibility(View.VISIBLE);
                // Registration comes before getData so later pushes reach onQuoteUpdated;
                // onQuoteDisconnected and reloadData unregister the same service and symbol pair.
                requestQueue.regSymbol(serviceId, symbolId);
                quote = requestQueue.getData(serviceId, symbolId);
                ((LinearLayout.LayoutParams) storyScrollView.getLayoutParams()).setMargins(0, textHelper.scaleY(7.0), 0, 0);
                refreshStockInfo();
                if (symbolName != null && symbolName.length() > 0) {
                    storyView.setText(highlightKeywords(Color.parseColor("#419BF9"), dataSource.getStoryText(), symbolName, symbolId, "(" + symbolId + ")"));
                } else {
                    storyView.setText(dataSource.getStoryText());
                }
                chartContainer.setVisibility(View.VISIBLE);
                showTendencyChart();
                // The early return keeps the no-symbol layout changes below from undoing the
                // symbol layout.
                return;
            }
            storyView.setText(dataSource.getStoryText());
            // Same top margin as the symbol case, but the height becomes MATCH_PARENT, and
            // setLayoutParams is called so the new height takes effect.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) storyScrollView.getLayoutParams();
            layoutParams.setMargins(0, textHelper.scaleY(7.0), 0, 0);
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            storyScrollView.setLayoutParams(layoutParams);
            stockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the registration made in onDataReady; nothing was registered when the id is empty.
     */
    @Override
    protected void onQuoteDisconnected() {
        if (symbolId != null && symbolId.length() > 0) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
    }

    @Override
    public void onRebindChild() {
        if (tendencyFragment != null) {
            tendencyFragment.refresh();
        }
    }

    /**
     * The old pair is unregistered using the values from before the reload, then the new id, name
     * and service are read and registered. Only the quote cache changes here; the headline, body
     * and strip keep their current content.
     */
    @Override
    public void reloadData() {
        if (symbolId != null && symbolId.length() > 0) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        if (dataSource == null) {
            return;
        }
        symbolId = dataSource.getSymbolId();
        symbolName = dataSource.getSymbolName();
        serviceId = dataSource.getServiceId();
        if (symbolId != null && symbolId.length() > 0) {
            requestQueue.regSymbol(serviceId, symbolId);
            quote = requestQueue.getData(serviceId, symbolId);
        }
    }

    @Override
    public boolean isShareEnabled() {
        return false;
    }

    @Override
    public void onExtraClicked() {
    }

    @Override
    public void onNewsClicked() {
    }

    /**
     * The quote's name overwrites symbolName, so highlighting, getMarketName and the portfolio
     * dialogs use it afterwards; when it is empty the strip shows the id instead. changeView is
     * bound twice, and the signed binding that comes second is the one it ends with.
     */
    private void refreshStockInfo() {
        if (quote == null) {
            quote = requestQueue.getData(serviceId, symbolId);
        }
        symbolName = quote.getText(47);
        TextView textView = symbolNameView;
        if (symbolName != null && symbolName.length() > 0) {
            textView.setText(symbolName);
        } else {
            textView.setText(symbolId);
        }
        PriceTextView.bindPriceDefault(priceView, quote, 0);
        PriceTextView.bindPriceDefault(changeView, quote, 6);
        PriceTextView.bindPriceSignedDefault(changePercentView, quote, 7, getActivity(), textHelper.scaleY(12.0));
        PriceTextView.bindPriceSignedDefault(changeView, quote, 6, getActivity(), textHelper.scaleY(12.0));
        // The cast drops the fraction, so a value of 1234.7 is shown as "1234".
        volumeView.setText((String.valueOf((int) quote.getValue(1))));
        volumeView.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us));
        // Only service 122 gets a cyan name; every other service keeps the layout's color.
        if (serviceId == 122) {
            symbolNameView.setTextColor(SymbolColors.colorCyan);
        }
    }

    /**
     * The chart host methods describe this fragment's symbol, and getChartType returns serviceId
     * so that chart pushes match the check in onQuoteUpdated.
     */
    @Override
    public String getMarketName() {
        return symbolName;
    }

    @Override
    public String getCode() {
        return symbolId;
    }

    @Override
    public byte getChartType() {
        return serviceId;
    }

    @Override
    public boolean isNewsHidden(String serviceId) {
        return false;
    }

    @Override
    public boolean isNewsEnabled() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isRealtime() {
        return false;
    }

    /**
     * Each call builds a new range with a fixed span of 12 to 16.
     */
    @Override
    public TextureTendencyFragment.PriceRange getPriceRange() {
        TextureTendencyFragment.PriceRange priceRange = new TextureTendencyFragment.PriceRange();
        priceRange.maxValue = 16.0d;
        priceRange.minValue = 12.0d;
        return priceRange;
    }

    /**
     * Chart mode, loading state and scroll lock are read from and written to the shared
     * AppSettings instance, not stored in the fragment.
     */
    @Override
    public int getChartMode() {
        return AppSettings.getInstance2(getActivity()).getChartMode();
    }

    @Override
    public boolean isLoading() {
        return AppSettings.getInstance2(getActivity()).isLoading();
    }

    @Override
    public ShareImageHelper getShareInfo() {
        return null;
    }

    @Override
    public void onChartShared(Bitmap bitmap) {
    }

    @Override
    public boolean hasExtraButton() {
        return false;
    }

    @Override
    public void onToggleChartMode() {
    }

    @Override
    public void onScrollLockChanged(boolean isLocked) {
        AppSettings.getInstance2(getActivity()).setScrollLocked(isLocked);
    }

    /**
     * Forwards the auto-scale flag to the listener as its visibility flag; it is ignored when no
     * listener was set.
     */
    @Override
    public void onAutoScaleChanged(boolean isAutoScale) {
        if (listener != null) {
            listener.onVisibilityChanged(isAutoScale);
        }
    }

    /**
     * Only pushes that match both code and chart type are handled. The body is re-highlighted from
     * the source's full text, replacing the earlier spans; if the refreshed name is empty, the
     * body is left unchanged.
     */
    @Override
    public void onQuoteUpdated(byte chartType, String code, ArrayList<Integer> dataIndices) {
        if (code.equals(symbolId) && chartType == serviceId) {
            refreshStockInfo();
            if (symbolName != null && symbolName.length() > 0) {
                storyView.setText(highlightKeywords(Color.parseColor("#419BF9"), dataSource.getStoryText(), symbolName, symbolId, "(" + symbolId + ")"));
            }
        }
    }

    @Override
    public void onQuoteChanged(byte chartType, String code, ArrayList<Integer> dataIndexes) {
        onQuoteUpdated(chartType, code, dataIndexes);
    }

    /**
     * The menu is inflated only once a data source exists, and onDataReady enables options menus
     * only in the symbol case.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (dataSource == null) {
            return;
        }
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mbkui_menu_fragment_news_story, menu);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Empty strings pass the null check, so the add dialog opens even with an empty name; the
        // warning dialog appears only when the name or id is null.
        if (R.id.menu_Add_PortfolioQuote == item.getItemId()) {
            if (symbolName != null && symbolId != null) {
                new AddStockDialog(getActivity(), serviceId, symbolId, symbolName, new AddStockDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
            } else {
                WarnDialog warnDialog = new WarnDialog(getActivity(), null);
                warnDialog.setHeadingText("加入自選股錯誤");
                warnDialog.setContent("尚未取得股名，無法加入自選股");
                warnDialog.setConfirmText(getString(R.string.mbkui_string_confirm));
                warnDialog.show();
            }
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        // Returning true marks every item as handled, including ones other than the add item.
        return true;
    }

    /**
     * A click on the quote strip first adds the symbol to the portfolio group, then opens the
     * overview activity with an entry value of 3 plus the service and symbol ids.
     */
    private View.OnClickListener stockClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (stockLayout.getId() == v.getId()) {
                openStockDetail();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        private void openStockDetail() {
            if (symbolName != null && symbolId != null) {
                ((PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile()).addItem(new SymbolGroupItem(serviceId, symbolId, symbolName));
                Intent intent = new Intent(getActivity(), StockOverviewActivity.class);
                intent.putExtra("\u555f\u59cb\u9032\u5165\u9ede", 3);
                intent.putExtra("\u7576\u524d\u5546\u54c1ServiceID", serviceId);
                intent.putExtra("\u7576\u524d\u5546\u54c1SymbolID", symbolId);
                startActivity(intent);
            } else {
                WarnDialog warnDialog = new WarnDialog(getActivity(), null);
                warnDialog.setHeadingText("商品錯誤");
                warnDialog.setContent("尚未取得股名，無法進入個股檢視畫面");
                warnDialog.setConfirmText(getString(R.string.mbkui_string_confirm));
                warnDialog.show();
            }
        }
    };

    /**
     * The name and id are matched literally, while the bracketed keyword is compiled as a regular
     * expression. Regex metacharacters in the bracketed keyword change the match or throw
     * PatternSyntaxException, and null arguments throw.
     * Matching is done on a lowercased copy, while spans are set on the original text. The offsets
     * line up only when lowercasing does not change the string's length.
     */
    public SpannableString highlightKeywords(int color, String strShow, String name, String number, String symbolNumberWithBrackets) {
        // Lowercased copies make the three searches case-insensitive while the spans keep the
        // original casing.
        String str = strShow.toLowerCase();
        Pattern namePattern = Pattern.compile(Pattern.quote(name.toLowerCase()));
        Pattern numberPattern = Pattern.compile(Pattern.quote(number.toLowerCase()));
        Pattern symbolNumberPattern = Pattern.compile(symbolNumberWithBrackets.toLowerCase());
        Matcher nameMatcher = namePattern.matcher(str);
        Matcher numberMatcher = numberPattern.matcher(str);
        Matcher symbolNumberMatcher = symbolNumberPattern.matcher(str);
        SpannableString result = new SpannableString(strShow);

        // Each match gets its own span; where name and id overlap, later spans cover the same
        // characters with the same color.
        while (nameMatcher.find()) {
            result.setSpan(new ForegroundColorSpan(color), nameMatcher.start(), nameMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (numberMatcher.find()) {
            result.setSpan(new ForegroundColorSpan(color), numberMatcher.start(), numberMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Widen the span by one character on each side to cover the surrounding brackets
        while (symbolNumberMatcher.find()) {
            // Math.max and Math.min keep the widened span inside the text: for a body "1234 up"
            // with id 1234, the match at 0–4 becomes 0–5, coloring the trailing space.
            result.setSpan(new ForegroundColorSpan(color), Math.max(0, symbolNumberMatcher.start() - 1), Math.min(strShow.length(), symbolNumberMatcher.end() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    };

    /**
     * Reports a page view from the copied story fields, with the time parsed as "HH:mm" and then
     * reformatted, so "9:5" is sent as "09:05". Tracking is sent only if at least one of source,
     * headline, category, symbol id or symbol name is non-empty; url and author do not count
     * toward this.
     */
    private void reportPageView() {
        String source = this.source;
        String headline = this.headline;
        String category = this.category;
        String url = this.url;
        String author = this.author;
        String timeStr = this.dataSource.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = sdf.parse(timeStr, new ParsePosition(0));
        String newsType = this.newsType;
        // For this one news type, the category reported is replaced by a fixed label.
        if (newsType.equals("大盤")) {
            category = "金融市場";
        }
        String symbolId = this.symbolId;
        if (symbolId == null) {
            symbolId = "";
        }
        String symbolName = this.symbolName;
        if (symbolName == null) {
            symbolName = "";
        }
        if (!source.equals("") || !headline.equals("") || !category.equals("") || !symbolId.equals("") || !symbolName.equals("")) {
            AnalyticsTracker.trackBrowseNews(source, category, headline, url, symbolId, symbolName, author, sdf.format(date), newsType);
        }
    }

    /**
     * The chart color providers return TaChartConstants arrays for the TA viewpager layout and the
     * chart's own arrays for every other layout; primary and default colors are the same pair.
     */
    @Override
    public int[] getPrimaryColors(int layoutId) {
        if (isTaLayout(layoutId)) {
            return TaChartConstants.blueShadeColors;
        }
        return TextureTendencyFragment.defaultColors;
    }

    @Override
    public int[] getSecondaryColors(int layoutId) {
        if (isTaLayout(layoutId)) {
            return TaChartConstants.tealColors;
        }
        return TextureTendencyFragment.altColors;
    }

    @Override
    public int[] getHashColors(int layoutId) {
        if (isTaLayout(layoutId)) {
            return TaChartConstants.blueShadeColorsAlt;
        }
        return TextureTendencyFragment.hashColors;
    }

    @Override
    public int[] getDefaultColors(int layoutId) {
        if (isTaLayout(layoutId)) {
            return TaChartConstants.blueShadeColors;
        }
        return TextureTendencyFragment.defaultColors;
    }

    @Override
    public int[] getFallbackColors(int layoutId) {
        if (isTaLayout(layoutId)) {
            return TaChartConstants.navyColors;
        }
        return TextureTendencyFragment.fallbackColors;
    }

    private boolean isTaLayout(int layoutId) {
        return layoutId == R.layout.mbkui_layout_viewpager_ta;
    }

    /**
     * Must be called before the lifecycle hooks that read dataSource; both objects are kept by
     * reference.
     */
    public void setDataSource(StoryDataSource storyDataSource, StoryListener storyListener) {
        dataSource = storyDataSource;
        listener = storyListener;
    }

    /**
     * Each call replaces whatever is in frameLayout with a new chart fragment, and commit only
     * schedules the transaction, so the chart attaches later.
     */
    public void showTendencyChart() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        tendencyFragment = new TextureTendencyFragment();
        fragmentTransaction.replace(R.id.frameLayout, tendencyFragment);
        fragmentTransaction.commit();
    }
}
