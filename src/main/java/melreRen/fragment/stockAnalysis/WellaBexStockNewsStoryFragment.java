/*
 * Shows one news story. On data ready it takes the item at the "Position" argument from the host,
 * then either uses a body the host already holds or waits for onStockNewsContent to deliver one.
 * showContent then fills date, time and body, with the stock's name and code colored. The body
 * stays behind a loading panel from applyTheme until showContent swaps them. The host drives font
 * size through the font button, and the options menu offers home navigation and sharing a content
 * link.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import com.midero.wellaBex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melreRen.base.MBkUIFragment;

import layout.ScreenAdapter;

import com.google.android.gms.ads.AdListener;

public class WellaBexStockNewsStoryFragment extends MBkUIFragment {

    /**
     * Supplies the item by position, any held body by serial number, the current symbol, and the
     * font size that cycleFontSize changes.
     */
    public interface StoryHost{
        double getFontSize();
        void cycleFontSize();
        FDCNewsItem getNewsItem(int position);
        SymbolObj getSymbol();
        boolean isTextSelectable();
        String getNewsContent(String newsSn);
    }

    public interface MenuListener{
        void onHomeSelected();
    }

    private AdView adView;

    private StoryHost newsHost = null;
    private MenuListener menuListener = null;
    private TextView titleView = null;
    private ScrollView scrollView = null;
    private TextView contentView = null;
    private TextView dateView = null;
    private String contentText = null;
    private LinearLayout topPanel = null;
    private LinearLayout loadingPanel = null;
    private ProgressBar progressBar = null;
    private TextView emptyText = null;
    private FDCNewsItem newsItem = null;
    private ImageView fontButton = null;
    private ScreenAdapter scaler = null;
    private String symbolName = null;
    private String symbolId = null;
    /**
     * When true, initViews hides the ad view. It is set only through the one-argument constructor
     * and not stored in the arguments bundle, so a fragment rebuilt through the empty constructor
     * starts with false.
     */
    private boolean  inSearchMode = false;

    public WellaBexStockNewsStoryFragment(){

    }

    public WellaBexStockNewsStoryFragment(boolean mode){
        this.inSearchMode = mode;
    }

    private int getPosition() {
        Bundle args = getArguments();
        // Missing arguments mean position 0.
        return getArguments() == null ? 0 : args.getInt("Position", 0);
    }

    /**
     * Keeps the position in the arguments bundle so getPosition can read it back after the
     * fragment is recreated.
     */
    public static WellaBexStockNewsStoryFragment newInstance(int pos,boolean mode) {
        WellaBexStockNewsStoryFragment frag = new WellaBexStockNewsStoryFragment(mode);
        Bundle args = new Bundle();
        args.putInt("Position", pos);
        frag.setArguments(args);
        return frag;
    }

    public void onResetState() {}

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };

    // 根據文章內容，反白關鍵字
    public SpannableString highlightKeywords(int backgroundColor , String text, String keyword1, String keyword2 ,String keyword3) {

        // Matching runs on a lower-cased copy while spans go on the original text, so offsets line
        // up only while lower-casing keeps the length. Each keyword is quoted so it matches
        // literally, and every keyword must be non-null.
        String lowerText = text.toLowerCase();
        keyword1 = keyword1.toLowerCase();
        keyword2 = keyword2.toLowerCase();
        keyword3 = keyword3.toLowerCase();

        Pattern pattern1 = Pattern.compile(Pattern.quote(keyword1));
        Pattern pattern2 = Pattern.compile(Pattern.quote(keyword2));
        Pattern pattern3 = Pattern.compile(Pattern.quote(keyword3));

        Matcher matcher1 = pattern1.matcher(lowerText);
        Matcher matcher2 = pattern2.matcher(lowerText);
        Matcher matcher3 = pattern3.matcher(lowerText);

        SpannableString spannableString = new SpannableString(text);

        // Each occurrence of each keyword gets its own span, so overlapping matches are colored
        // more than once. Example: "Foo (1234) rose" with name "Foo" and code "1234" colors "Foo",
        // "1234" and "(1234)".
        while (matcher1.find()) {
            int start = matcher1.start();
            int end = matcher1.end();
            spannableString.setSpan(new ForegroundColorSpan(backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (matcher2.find()) {
            int start = matcher2.start();
            int end = matcher2.end();
            spannableString.setSpan(new ForegroundColorSpan(backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        while (matcher3.find()) {
            int start = matcher3.start();
            int end = matcher3.end();
            // the match already covers the brackets, kept within the text
            spannableString.setSpan(new ForegroundColorSpan(backgroundColor), Math.max(0, start), Math.min(spannableString.length(), end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    private void showContent() {
        loadingPanel.setVisibility(View.GONE);

        // A null string time falls back to the numeric time, read as seconds since the epoch and
        // shown as HH:mm in UTC; e.g. 3600 gives "01:00". A string time without a colon keeps its
        // first four characters with a colon inserted, e.g. "093015" becomes "09:30"; one with a
        // colon is used unchanged.
        String Time = newsItem.getStringTime();
        if(Time==null){
            long time = newsItem.getTime();
            Date date = new Date(time*1000); // convert to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); // set the desired format
            sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // set the timezone if needed
            Time = sdf.format(date); // format the date and time
        }else{//由 string time轉換
            if(!newsItem.getStringTime().contains(":")) {
                String Time1 = newsItem.getStringTime().substring(0,4);
                StringBuilder New_Time =  new StringBuilder(Time1).insert(2, ":") ;
                Time = String.valueOf(New_Time);
            }
        }
        dateView.setText(newsItem.getDate()+" "+Time);
        // Coloring needs a non-empty symbol id; otherwise the plain body is shown.
        if(symbolId!=null&&!symbolId.equals("")) {
            contentView.setText(highlightKeywords(Color.parseColor("#419BF9"), contentText, symbolName, symbolId, "(" + symbolId + ")"));
        }else{
            contentView.setText(contentText);
        }
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDataReady() {
        if(newsHost == null) return;

        // A null or empty body leaves contentText null, which is the signal that lets
        // onContentLoaded accept the body when it arrives.
        newsItem = newsHost.getNewsItem(getPosition());
        contentText = newsItem != null ? newsHost.getNewsContent(newsItem.getSn()) : null;
        // getSymbol must return a symbol here, and its name must be non-null for the comparison
        // below.
        symbolName = newsHost.getSymbol().getSymbolName();
        symbolId = newsHost.getSymbol().getSymbolId();

        if(contentText!=null&&!contentText.isEmpty()){
            showContent();
        }else
            contentText = null;
        if( newsItem != null )
            titleView.setText(newsItem.getTitle());

        // For one fixed symbol name the options menu is switched off again after initViews turned
        // it on.
        if(symbolName.equals("人氣新聞"))
            setHasOptionsMenu(false);
    }

    @Override
    protected void onQuoteDisconnected() {
        NewsService.cancelNewsContent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_news_story;
    }

    @Override
    public void onStockNewsContent(StockNewsContentItem data) {
        // Joins serial and story with a comma so onContentLoaded can split them apart.
        onContentLoaded(data.sSn + "," + data.sStory);
    }

    public void onContentLoaded(String content) {
        // Once a body is set, later deliveries are ignored.
        if( contentText != null ) return;

        String sn = "";
        // Splits at the first comma only, so a body with commas stays whole.
        int index = content.indexOf(",");
        if( -1 != index ) {
            sn = content.substring(0, index);
            content = content.substring(index+1);
        }
        // The body is accepted only when the delivered serial ends with the item's serial, e.g.
        // "X123" for serial "123".
        if( newsItem != null && true == sn.endsWith( newsItem.getSn() )) {
            contentText = content;
            showContent();
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        setViewGone(inSearchMode,root.findViewById(R.id.story_ad_view));//是否 隱藏廣告
        setHasOptionsMenu(true);
        titleView = (TextView)root.findViewById(R.id.story_title);
        scrollView = (ScrollView)root.findViewById(R.id.story_scroll);
        contentView = (TextView)root.findViewById(R.id.story_content);
        dateView = (TextView)root.findViewById(R.id.story_date);
        fontButton = (ImageView)root.findViewById(R.id.story_font_size_button);
        topPanel = (LinearLayout)root.findViewById(R.id.story_header);
        loadingPanel = (LinearLayout)root.findViewById(R.id.story_loading);
        progressBar = (ProgressBar)root.findViewById(R.id.story_progress);
        emptyText = (TextView)root.findViewById(R.id.story_loading_text);
        adView =  (AdView)root.findViewById(R.id.story_ad_view);

        // Selectability is set only if a host is already attached, which onAttach does before the
        // views are built.
        if(newsHost!= null)
            contentView.setTextIsSelectable(newsHost.isTextSelectable());
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {
        // The ad is still requested in search mode, where its view is hidden.
        adView.setAdListener(adListener);
        AdRequest adRequest  = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        fontButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The host changes its stored size first; the new size is then read back and
                // applied to body and date.
                newsHost.cycleFontSize();
                applyFontSize(newsHost.getFontSize());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void applyTheme(View root, layout.ScreenAdapter ls) {
        // Keeps the scaler for applyFontSize and needs an attached host. The title uses a fixed
        // size 13 while body and date follow the host's size.
        scaler = ls;

        scaler.adaptTextViewText(13, titleView);
        scaler.adaptTextViewText(newsHost.getFontSize(), contentView);
        scaler.adaptTextViewText(newsHost.getFontSize(), dateView);
        topPanel.setPadding(scaler.scaleX(0), scaler.scaleY(10), scaler.scaleX(0), 0);
        titleView.setTextColor(getActivity().getResources().getColor(R.color.news_title_text));
        dateView.setTextColor(getActivity().getResources().getColor(R.color.news_body_text));
        contentView.setTextColor(getActivity().getResources().getColor(R.color.news_body_text));

        scaler.adaptView(scrollView);
        scrollView.setVisibility(View.GONE);
        scaler.adaptView(loadingPanel);
        scaler.adaptView(progressBar);
        scaler.adaptTextView(emptyText);
        loadingPanel.setVisibility(View.VISIBLE);
    }

    private void applyFontSize(double size) {
        scaler.adaptTextViewText(size, contentView);
        scaler.adaptTextViewText(size, dateView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        // Parent fragment first, then context, so the activity wins when both implement an
        // interface.
        if( parent instanceof StoryHost ) newsHost = (StoryHost)parent;
        if( parent instanceof MenuListener ) menuListener = (MenuListener)parent;

        if( context instanceof StoryHost ) newsHost = (StoryHost)context;
        if( context instanceof MenuListener ) menuListener = (MenuListener)context;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without a host, no menu items are added.
        if( newsHost == null ) return;

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_news_story, menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        newsHost = null;
        menuListener = null;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for every item, so any selection counts as handled even when no action
        // runs.
        if( R.id.action_home == item.getItemId() ) {
            if( menuListener != null )
                menuListener.onHomeSelected();
        }
        else if( R.id.action_share == item.getItemId() ) {
            if( newsItem != null ) {
                // The date loses its slashes and outer spaces before it goes into the link with
                // the source and serial.
                String title = stockapi.AccountFormatter.newsContentUrl(
                        newsItem.getDate().replace("/", "").trim(),      // date
                        newsItem.getSrc(),                   // source
                        newsItem.getSn());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, title);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "分享到..."));
            }
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }
}
