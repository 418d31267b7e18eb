/*
 * Shows one news story inside a paged list. It reads the story's metadata by position from a host,
 * requests the story body, renders that body with a tappable link and tappable symbol mentions,
 * and lists up to three related quotes that refresh live. onAttach takes three optional hosts from
 * the parent fragment or activity: one supplies story data, one supplies speech settings, and one
 * receives playback events. onDataReady writes into views created by initViews and styled by
 * applyTheme. It also sends the body request, whose reply reaches onTimePacket and then
 * renderContent. Text-to-speech is started from the menu: Play runs a voice-data check activity,
 * and its result decides whether resumeSpeech starts a SpokenTextQueue. The queue's state callback
 * restores the menu and reports the outcome to the playback host.
 */
package wellaBex.activity.Main.News;

import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.stockmanage.AddStockSelfAndManageDialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.SymbolItem;
import com.midero.wellaBex.R;

import app.report2.AlertDialogHelper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.smartSearch.result.SmartSearchResultListView;

import app.speech.SpokenTextQueue;
import app.speech.TtsSpeaker;

import request.TimePacket;

public class WeeklyInvestNewsStoryFragment extends MBkUIFragment {

    /**
     * Hosts are assigned in onAttach and cleared in onDetach, so each one may be null at any other
     * time.
     */
    private DataHost dataHost = null;
    private SpeechHost speechHost = null;
    private PlaybackControl playbackControl = null;

    /**
     * Every state the speaker reports is forwarded to onSpeechProgress, which treats it as the end
     * of playback and passes the value on as the result code.
     */
    private final TtsSpeaker.StateListener speechListener = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int state) {
            onSpeechProgress(state);
        }
    };
    /**
     * Set in onCreateOptionsMenu and cleared in onDestroyOptionsMenu. updateSpeechMenu and
     * onSpeechProgress skip their menu work while it is null.
     */
    private Menu menu;
    private LinearLayout bgLayout = null;
    private TextView headlineView = null;
    private ImageView fontButton = null;
    private LinearLayout recoveryHintLayout = null;

    private ProgressBar progressBar = null;
    private TextView recoveryHintText = null;
    private ScrollView storyScrollView = null;
    private AdView adView = null;
    private TextView dateView = null;
    private ListView relatedListView = null;
    private TextView storyView = null;

    private ScreenAdapter scaler = null;

    /**
     * Copied from the data host in onDataReady. serviceId, symbolId and publishTime together
     * identify the story in recordSymbolView, and onTimePacket matches replies against symbolId
     * and publishTime.
     */
    private byte serviceId = 0;
    private int symbolId = 0;
    private String headline = "";
    private String formattedDate = "";
    private String rawDate = "";
    private String author = "";
    /**
     * Plain story body. It is replaced only by a matching time packet, rendered by renderContent
     * and read aloud by startSpeech.
     */
    private String content = "";
    private Time publishTime = null;
    private ArrayList<SymbolItem> relatedSymbols = null;
    private ShowType showType = null;
    // for Quote update
    private final int maxRelatedCount = 3;
    /**
     * Stays null until the first loadRelatedQuotes call. Being non-null is what stops that method
     * from registering the symbols a second time.
     */
    private ArrayList<SymbolInfo> relatedQuotes = null; // 最多三個
    private RelatedQuoteAdapter relatedAdapter = null;

    /**
     * Index into the host's news list, read from the "Position" argument that newInstance stores.
     */
    private int position = 0; // Fragment 位置
    private boolean showAd = true; // 廣告開啟
    /**
     * Non-null while a speech run exists. updateSpeechMenu asks it whether it is still running,
     * and releaseSpeechTask stops it and clears it.
     */
    private SpokenTextQueue speechTask = null;

    /**
     * Bound to the font button in setupListeners. It toggles the host's text size, then rescales
     * the story and date text by the new factor.
     */
    @SensorsDataInstrumented
    private void onSpeechIconClick(View view) {
        dataHost.switchTextSize();
        applyTextScale(dataHost.getTextSize());

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * 個股連結
     */
    private void linkifySymbols(final byte serviceId, final String symbol) {
        // The link colour lookup needs the activity, so nothing is done while the fragment is
        // detached.
        if (getActivity() == null) return;

        final int color = getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us);
        // The cast relies on renderContent having set the text as a SpannableString, either
        // through SpannableString.valueOf or BufferType.SPANNABLE.
        SpannableString content = (SpannableString) storyView.getText();
        if (content == null || content.length() <= 0) return;

        // Matching runs on the displayed text, ignoring case, so the offsets line up with the spans
        // set on that same text.
        String s = content.toString();
        // Pattern.quote makes any regex metacharacters in the symbol literal. The boundary checks
        // stop partial matches; for example, "2330" matches in "2330 rose" but not inside
        // "123301", because no word boundary falls between "1" and "2".
        String regex = "(?<=\\b)" + Pattern.quote(symbol) + "(?=\\b)";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(s);

        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();

            // A new span is created for each match, and each one captures that match's serviceId
            // and symbol.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @SensorsDataInstrumented
                @Override
                public void onClick(final View view) {

                    ArrayList<SymbolObj> symbolObjs = new ArrayList<>();
                    // The overview receives a one-item list, so the temporary news group holds
                    // only the tapped symbol.
                    symbolObjs.add(new SymbolObj(symbol, "", serviceId));
                    openStockOverview(serviceId, symbol, symbolObjs);

                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }

                @Override
                public void updateDrawState(final TextPaint tp) {
                    // Link text takes the news title colour without an underline, so mentions look
                    // styled rather than like web links.
                    tp.setColor(color);
                    tp.setUnderlineText(false); // remove underline
                }
            };
            // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the match later does not
            // extend the span.
            content.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so per-page
     * values travel in the arguments Bundle instead.
     */
    public WeeklyInvestNewsStoryFragment() {
    }


    /**
     * Arguments survive recreation. getPosition reads "Position" back, and isAdShown reads
     * "isShowAd" back.
     */
    public static WeeklyInvestNewsStoryFragment newInstance(final int position, final boolean isShowAd) {
        WeeklyInvestNewsStoryFragment fragment = new WeeklyInvestNewsStoryFragment();
        Bundle args = new Bundle();
        args.putInt("Position", position);
        args.putBoolean("isShowAd", isShowAd);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the story and the date follow the user's scale. The headline stays at the fixed 13.0
     * set in applyTheme.
     */
    private void applyTextScale(final double textScale) {
        this.scaler.adaptTextViewText(textScale, storyView);
        this.scaler.adaptTextViewText(textScale, dateView);
    }

    /**
     * Hides the loading hint, puts the body into the story view, adds symbol links, reveals the
     * scroll view and then loads the related quotes. It runs again on every time packet, so it
     * must cope with repeated calls.
     */
    private void renderContent() {
        recoveryHintLayout.setVisibility(View.GONE);

        // Only the first anchor is converted, and only when a closing tag follows it; the rest of
        // the body stays literal text. For "see <a href=\"u\">here</a> now", start is 4 and end is
        // 20 + 4 = 24. Those 20 characters are replaced by the 4-character span "here", which
        // gives "see here now".
        if (this.content.contains("<a href") && this.content.indexOf("</a>") > this.content.indexOf("<a href")) {
            String linkText = this.content.substring(this.content.indexOf("<a href"), this.content.indexOf("</a>") + 4);

            Spanned renderedLink = Html.fromHtml(linkText);
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(this.content);
            int start = this.content.indexOf("<a href");
            int end = this.content.indexOf("</a>") + 4;
            span.replace(start, end, renderedLink);
            this.storyView.setText(SpannableString.valueOf(span));

            // The movement method is required for the URL span from Html.fromHtml to react to
            // taps.
            this.storyView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // BufferType.SPANNABLE stores a SpannableString, which the cast in linkifySymbols
            // depends on.
            this.storyView.setText(this.content, TextView.BufferType.SPANNABLE);
        }

        final ArrayList<SymbolItem> symbols = this.relatedSymbols;
        if (symbols != null && !symbols.isEmpty()) {
            for (SymbolItem symbol : symbols) {
                // The symbol's marketCode is passed where linkifySymbols expects a serviceId.
                this.linkifySymbols(symbol.marketCode, symbol.symbolName);
            }
            // ClickableSpans do nothing on tap unless the view has a LinkMovementMethod, so this
            // is set even when no anchor was found.
            this.storyView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // applyTheme hid the scroll view during loading. This shows it once a body has been
        // placed.
        this.storyScrollView.setVisibility(View.VISIBLE);

        final ArrayList<SymbolItem> relatedSymbols = this.relatedSymbols;
        if (relatedSymbols != null && !relatedSymbols.isEmpty()) {
            // On calls after the first, loadRelatedQuotes reuses the list it already built and
            // only refreshes the view.
            loadRelatedQuotes();
        }
    }

    /**
     * Resets the menu from Stop back to Play, then tells the playback host that speech stopped and
     * passes on the state value as the result.
     */
    private void onSpeechProgress(final int success) {
        final Menu menuBar = this.menu;
        if (menuBar != null) {
            menuBar.findItem(R.id.menu_SpeechPlay).setVisible(true);
            menuBar.findItem(R.id.menu_SpeechStop).setVisible(false);
        }

        if (this.playbackControl != null) {
            this.playbackControl.onSpeechStopped();
            this.playbackControl.onSpeechResult(success);
        }
    }

    /**
     * Opens the chat room at the URL from the speech host, and only when both speech hosts are
     * attached. It then notifies the playback host.
     */
    private void onFlowerAiClick() {
        if (this.playbackControl != null && this.speechHost != null) {
            AlertDialogHelper.send(this.getActivity(),
                this.speechHost.getChatRoomUrl(),
                this.getString(R.string.mbroker_app_name),
                "寶兒智能聊天室",
                "先探新聞");

            this.playbackControl.onFlowerAiOpened();
        }
    }

    /**
     * The first call registers each related symbol with requestQueue for live updates and keeps
     * only those that already have cached data. It stops once three are kept. For example, with
     * five symbols where the second has no data: symbols one to four are registered, one, three
     * and four are listed, and the fifth is never registered.
     */
    private void loadRelatedQuotes() {
        if (this.relatedQuotes == null) {
            this.relatedQuotes = new ArrayList<>();

            final ArrayList<SymbolItem> relatedSymbols = this.relatedSymbols;
            if (relatedSymbols != null && !relatedSymbols.isEmpty()) {
                for (SymbolItem symbol : relatedSymbols) {
                    final byte marketCode = symbol.marketCode;
                    final String symbolCode = symbol.symbolName;

                    this.requestQueue.regSymbol(marketCode, symbolCode);

                    SymbolInfo symbolInfo = this.requestQueue.getData(marketCode, symbolCode);
                    if (symbolInfo != null) {
                        this.relatedQuotes.add(symbolInfo);
                    }

                    // The cap is checked after each add, so registration stops as soon as the
                    // third quote is kept.
                    if (this.relatedQuotes.size() >= this.maxRelatedCount) break;
                }
            }
        }

        // Runs whether or not the list was just built, so a repeated call still refreshes the
        // view.
        this.refreshRelatedList();
    }

    /**
     * Handles the voice-data check result. A passing check with a Traditional Chinese voice starts
     * speech, and a passing check without one reports result 2. The bad, missing and
     * missing-volume codes also report 2. Any other code, such as a cancelled check, reports
     * nothing.
     */
    private void onVoiceCheckResult(final int resultCode, final Intent data) {
        switch (resultCode) {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                if (true == this.hasTraditionalChineseVoice(data)) {
                    this.resumeSpeech();
                } else {
                    if (this.playbackControl == null) return;
                    this.playbackControl.onSpeechResult(2);
                }
                break;

            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                if (this.playbackControl == null) return;
                this.playbackControl.onSpeechResult(2);
                break;
        }
    }

    /**
     * Saves the given symbols as the temporary news group, then opens the stock overview on the
     * chosen symbol. The cast assumes the settings' symbol group file is a PortfolioSymbolGroup.
     */
    private void openStockOverview(final byte serviceId, final String symbolId, final ArrayList<SymbolObj> symbols) {
        AppSettings appSettings = AppSettings.getInstance2(this.getContext());
        PortfolioSymbolGroup symbolGroup = (PortfolioSymbolGroup) appSettings.getSymbolGroupFile();
        symbolGroup.saveNewsTempSymbols("新聞", symbols);

        final Intent intent = new Intent(this.getActivity(), StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 0x10);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolId);
        this.startActivity(intent);
    }

    /**
     * Speaks the whole body as a single queue item at the given rate. An empty body starts nothing
     * and leaves speechTask unchanged.
     */
    private void startSpeech(final double rate) {
        if (!this.content.isEmpty()) {
            ArrayList<String> bodyList = new ArrayList<>();
            bodyList.add(this.content);

            this.speechTask = new SpokenTextQueue(this.getActivity(), rate, bodyList, this.speechListener);
            this.speechTask.start();
        }
    }

    /**
     * Sets the menu to one of four states. Without a speech host, Close and Play are hidden. With
     * speech disabled, only Close shows. With speech enabled and idle, Play shows. With speech
     * enabled and running, only Stop shows. Stop is hidden in every case except the running one,
     * which returns early.
     */
    private void updateSpeechMenu() {
        final Menu menuBar = this.menu;
        if (menuBar == null) return;

        if (this.speechHost == null) {
            menuBar.findItem(R.id.menu_SpeechClose).setVisible(false);
            menuBar.findItem(R.id.menu_SpeechPlay).setVisible(false);
        } else {
            if (this.speechHost.isSpeechEnabled()) {
                boolean isSpeaking = false;

                if (this.speechTask != null) {
                    isSpeaking = this.speechTask.isRunning();
                }

                if (isSpeaking) {
                    menuBar.findItem(R.id.menu_SpeechClose).setVisible(false);
                    menuBar.findItem(R.id.menu_SpeechPlay).setVisible(false);
                    menuBar.findItem(R.id.menu_SpeechStop).setVisible(true);
                    return;
                } else {
                    menuBar.findItem(R.id.menu_SpeechClose).setVisible(false);
                    menuBar.findItem(R.id.menu_SpeechPlay).setVisible(true);
                }
            } else {
                menuBar.findItem(R.id.menu_SpeechClose).setVisible(true);
                menuBar.findItem(R.id.menu_SpeechPlay).setVisible(false);
            }
        }

        menuBar.findItem(R.id.menu_SpeechStop).setVisible(false);
    }

    /**
     * Starts speech at the host's rate, swaps Play for Stop and reports the start. Unlike the
     * other menu updates, it uses the menu without a null check.
     */
    private void resumeSpeech() {
        if (this.speechHost != null && this.playbackControl != null) {
            this.startSpeech(this.speechHost.getSpeechRate());

            this.menu.findItem(R.id.menu_SpeechPlay).setVisible(false);
            this.menu.findItem(R.id.menu_SpeechStop).setVisible(true);

            this.playbackControl.onSpeechStarted();
        }
    }

    /**
     * Called both from the Stop item and from onPause, so leaving the page ends any speech.
     */
    private void stopSpeech() {
        this.releaseSpeechTask();

        if (this.playbackControl != null) this.playbackControl.onSpeechStopped();
    }

    /**
     * Asks the engine package named in resources to check its voice data. Request code 1 is what
     * onActivityResult routes to onVoiceCheckResult. If no such activity exists, result 1 is
     * reported instead.
     */
    private void checkTtsData() {
        try {
            final Intent checkDataIntent = new Intent();
            checkDataIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            checkDataIntent.setPackage(this.getString(R.string.mbkui_string_google_tts_package_name));

            this.startActivityForResult(checkDataIntent, 1);
        } catch (ActivityNotFoundException e) {
            if (this.playbackControl != null) this.playbackControl.onSpeechResult(1);
        }
    }

    /**
     * Stopping before clearing the reference lets updateSpeechMenu treat a missing task as not
     * speaking. A second call does nothing.
     */
    private void releaseSpeechTask() {
        if (this.speechTask != null) {
            this.speechTask.stop();
            this.speechTask = null;
        }
    }

    /**
     * Compares each available voice, ignoring case, with the ISO3 language and country of
     * Locale.TRADITIONAL_CHINESE joined by a hyphen ("zho-TWN"). A missing voice list counts as no
     * match.
     */
    private boolean hasTraditionalChineseVoice(final Intent intent) {
        final ArrayList<String> availableVoices = intent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);

        boolean hasVoice = false;
        final Locale targetLocale = Locale.TRADITIONAL_CHINESE;

        if (availableVoices == null) return false;
        for (final String voice : availableVoices) {
            String iso3Language = targetLocale.getISO3Language();
            String iso3Country = targetLocale.getISO3Country();

            String str = iso3Language + "-" + iso3Country;
            if (voice.equalsIgnoreCase(str)) {
                hasVoice = true;
                break;
            }
        }

        return hasVoice;
    }

    private boolean isAdShown() {
        Bundle arguments = this.getArguments();
        // Without arguments, or without the key, ads default to on.
        return arguments == null ? true : arguments.getBoolean("isShowAd", true);
    }

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" and keeps only the "yyyy/MM/dd" part. Both formats use the
     * default time zone, so the calendar day is unchanged. Input without the time part fails to
     * parse and gives an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(final String startDate) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
        String textDate = "";
        try {
            Date date = sdf1.parse(startDate);
            if (date == null) return "";
            textDate = sdf2.format(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return textDate;
    }

    /**
     * Requests the story body for this item. The reply arrives through onTimePacket and is matched
     * there on the same symbolId and publishTime. Without a publish time no request is sent.
     */
    private void recordSymbolView() {
        StockRecord record = new StockRecord();
        record.kind = this.serviceId;
        record.seq = this.symbolId;
        record.time = this.publishTime;
        if (this.publishTime == null) return;

        this.requestQueue.requestStory(record);
    }

    private int getPosition() {
        Bundle arguments = this.getArguments();
        // A missing Bundle gives position 0, and so does a missing key, through getInt's default.
        return arguments == null ? 0 : arguments.getInt("Position");
    }

    /**
     * Notifies the adapter, and when quotes exist, shows the list and adds a one-shot layout
     * listener. The listener sums the heights of up to three child rows and grows the list to that
     * total. It never shrinks the list: rows of 60, 60 and 72 give 192 only if the current height
     * is smaller. Each call adds its own listener, and each listener removes itself after one
     * pass.
     */
    private void refreshRelatedList() {
        this.relatedAdapter.notifyDataSetChanged();

        if (this.relatedQuotes.size() > 0) {
            this.relatedListView.setVisibility(View.VISIBLE);
            this.relatedListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int totalHeight = 0;
                    int size = Math.min(WeeklyInvestNewsStoryFragment.this.relatedQuotes.size(), 3);
                    for (int i = 0; i < size; i++) {
                        View listItem = WeeklyInvestNewsStoryFragment.this.relatedListView.getChildAt(i);
                        if (listItem != null) totalHeight += listItem.getHeight();
                    }

                    ViewGroup.LayoutParams layoutParams = WeeklyInvestNewsStoryFragment.this.relatedListView.getLayoutParams();
                    layoutParams.height = Math.max(totalHeight, layoutParams.height);
                    WeeklyInvestNewsStoryFragment.this.relatedListView.setLayoutParams(layoutParams);
                    WeeklyInvestNewsStoryFragment.this.relatedListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void onSymbolsUpdated(final byte kind, final String symbol, final ArrayList<Integer> updateFlag) {
        super.onSymbolsUpdated(kind, symbol, updateFlag);

        DebugLog.info("OnNewMemory", symbol);

        if (symbol.length() <= 0) return;

        if (kind == (byte) 16 && this.relatedQuotes != null) {
            for (int count = 0; count < this.relatedQuotes.size(); count++) {
                SymbolInfo symbolInfo = this.relatedQuotes.get(count);
                if (symbolInfo.getSymbolCode().equals(symbol)) {
                    // Child index is used as the adapter position. That lines up here because the
                    // list is sized to show every row.
                    View rowView = this.relatedListView.getChildAt(count);
                    if (rowView != null) {
                        RelatedQuoteAdapter.QuoteRowHolder holder = (RelatedQuoteAdapter.QuoteRowHolder) rowView.getTag();
                        this.relatedAdapter.bindRow(holder, count);
                    }
                }
            }
        }

        // The full adapter refresh runs for every kind, not only the one rebound above.
        if (this.relatedAdapter != null) {
            this.relatedAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 新聞內容更新
     *
     * @param getData 新聞內容封包
     */
    @Override
    public void onTimePacket(final TimePacket getData) {
        super.onTimePacket(getData);

        if (getData == null) return;
        if (getData.index == symbolId) {
            if (Time.compare(getData.timestamp, publishTime) == 0) {
                if(getData.reference.startsWith("@@@@")) {
                    getData.reference = getData.reference.substring(4);
                }

                this.content = getData.reference.replace("@@@@", "\n");
            }
        }

        this.renderContent();
    }

    /**
     * 商品資料系統更新
     *
     * @param marketType         商品編號
     * @param symbolCode         商品代號
     * @param quoteUpdateFlag    更新資料的Flag
     */
    @Override
    public void onQuoteUpdate(byte marketType, String symbolCode, ArrayList<Integer> quoteUpdateFlag) {
        // Quote updates take the same path as symbol updates.
        super.onQuoteUpdate(marketType, symbolCode, quoteUpdateFlag);

        // 更新商品資料
        this.onSymbolsUpdated(marketType, symbolCode, quoteUpdateFlag);
    }

    /**
     * MBkUIFragment 初始化新聞資料
     */
    @Override
    protected void onDataReady() {
        this.position = this.getPosition();
        if(this.dataHost == null) {
            return;
        }

        this.serviceId = this.dataHost.getServiceId(this.position);
        this.symbolId = this.dataHost.getSymbolId(this.position);
        this.headline = this.dataHost.getHeadline(this.position);
        this.author = this.dataHost.getAuthor(this.position);
        this.rawDate = this.dataHost.getDate(this.position);
        this.publishTime = this.dataHost.getPublishTime(this.position);
        this.formattedDate = this.formatDate(this.rawDate);
        this.relatedSymbols = this.dataHost.getRelatedSymbols(this.position);
        this.showType = this.dataHost.getShowType();

        this.headlineView.setText(this.headline);

        switch (this.showType) {
            case Date:
                this.dateView.setText(this.formattedDate);
                break;

            case DateAndTime:
                this.dateView.setText(this.rawDate);
                break;

            // DateAndAuthor joins the short date and the author with " 文 ". An empty author falls
            // back to the date alone.
            case DateAndAuthor:
                if (this.author.equals("")) {
                    this.dateView.setText(this.formattedDate);
                } else {
                    this.dateView.setText(this.formattedDate + " 文 " + this.author);
                }
                break;
        }

        this.recordSymbolView();
    }

    /**
     * MBkUIFragment 取消相關商品的註冊
     *
     */
    @Override
    protected void onQuoteDisconnected() {
        if (this.relatedQuotes != null) {
            for (SymbolInfo getData : this.relatedQuotes) {
                final String symbolCode = getData.getSymbolCode();
                this.requestQueue.unRegSymbol((byte) 16, symbolCode);
            }
        }
    }

    /**
     * MBkUIFragment 取得畫面的佈局
     *
     * @return 回傳佈局的 ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_stock_analysis_new_news_story;
    }

    /**
     * MBkUIFragment 初始化畫面元件
     *
     * @param inflater           佈局載入器
     * @param rootView           佈局
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        this.setHasOptionsMenu(true);

        this.showAd = this.isAdShown();
        this.bgLayout = rootView.findViewById(R.id.layout_bg);
        this.headlineView = rootView.findViewById(R.id.tv_headline);
        this.fontButton = rootView.findViewById(R.id.iv_aa);

        this.recoveryHintLayout = rootView.findViewById(R.id.ll_recoveryhint);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.recoveryHintText = rootView.findViewById(R.id.tv_recoveryhint);
        this.storyScrollView = rootView.findViewById(R.id.scrollView_story);
        this.adView = rootView.findViewById(R.id.publisherAdView);
        this.dateView = rootView.findViewById(R.id.tv_date);
        this.relatedListView = rootView.findViewById(R.id.listView);
        this.storyView = rootView.findViewById(R.id.tv_story);

        this.adView.setVisibility(View.GONE);

        this.relatedAdapter = this.new RelatedQuoteAdapter();
        this.relatedListView.setAdapter(this.relatedAdapter);

        if (this.dataHost != null) {
            this.storyView.setTextIsSelectable(this.dataHost.isTextSelectable());
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    /**
     * MBkUIFragment 監聽事件
     *
     * @param rootView  佈局
     */
    @Override
    protected void setupListeners(View rootView) {
        // Ads
        if (this.showAd) {
            this.adView.setAdListener(this.adListener);

            final AdRequest sAdRequest = new AdRequest.Builder().build();
            this.adView.loadAd(sAdRequest);
        }

        // Despite its name, onSpeechIconClick handles the font button and changes the text size.
        this.fontButton.setOnClickListener(v -> onSpeechIconClick(v));
    }

    /**
     * MBkUIFragment 依據螢幕大小
     * 更新佈局的大小
     *
     * @param rootView         佈局
     * @param screenAdapter    佈局大小縮放比例
     */
    @Override
    protected void applyTheme(android.view.View rootView, layout.ScreenAdapter screenAdapter) {
        this.scaler = screenAdapter;

        this.bgLayout.setPadding(0, this.scaler.scaleY(10.0), 0, 0);
        this.storyView.setPadding(0, this.scaler.scaleY(10.0), 0, 0);

        this.scaler.adaptTextViewText(13.0, this.headlineView);
        this.scaler.adaptTextViewText(this.dataHost.getTextSize(), this.storyView);
        this.scaler.adaptTextViewText(this.dataHost.getTextSize(), this.dateView);
        if (this.getActivity() != null) {
            this.headlineView.setTextColor(this.getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us));
            this.dateView.setTextColor(this.getActivity().getResources().getColor(R.color.mbkui_color_White));
            this.storyView.setTextColor(this.getActivity().getResources().getColor(R.color.mbkui_color_White));
        }

        this.scaler.adaptView(this.storyScrollView);

        this.storyScrollView.setVisibility(View.GONE);

        this.scaler.adaptView(this.recoveryHintLayout);
        this.scaler.adaptView(this.progressBar);
        this.scaler.adaptTextView(this.recoveryHintText);

        this.storyScrollView.setVisibility(View.GONE);
        this.recoveryHintLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1, the voice-data check started in checkTtsData, is handled.
        switch (requestCode) {
            case 1:
                this.onVoiceCheckResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = this.getParentFragment();

        if (parentFragment instanceof DataHost) {
            this.dataHost = (DataHost) parentFragment;
        }

        if (context instanceof DataHost) {
            this.dataHost = (DataHost) context;
        }

        if (parentFragment instanceof SpeechHost) {
            this.speechHost = (SpeechHost) parentFragment;
        }

        if (context instanceof SpeechHost) {
            this.speechHost = (SpeechHost) context;
        }

        if (parentFragment instanceof PlaybackControl) {
            this.playbackControl = (PlaybackControl) parentFragment;
        }

        if (context instanceof PlaybackControl) {
            this.playbackControl = (PlaybackControl) context;
        }
    }

    // overrides for menu items
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing the menu first makes this page's speech menu replace any items already present.
        // The kept reference lets the speech methods toggle them.
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
        inflater.inflate(R.menu.mbkui_menu_fragment_news, menu);
        this.menu = menu;
        this.updateSpeechMenu();
    }

    @Override
    public void onDestroyOptionsMenu() {
        this.menu = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.dataHost = null;
        this.speechHost = null;
        this.playbackControl = null;
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Close, Play, Stop and the chat item are dispatched here. The superclass result is
        // returned after the tap is reported to analytics.
        if (R.id.menu_SpeechClose == item.getItemId()) {
            if (this.playbackControl != null) {
                this.playbackControl.onSpeechClosed();
            }
        } else if (R.id.menu_SpeechPlay == item.getItemId()) {
            this.checkTtsData();
        } else if (R.id.menu_SpeechStop == item.getItemId()) {
            this.stopSpeech();
        } else if (R.id.menu_FlowerAI == item.getItemId()) {
            this.onFlowerAiClick();
        }

        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }
    // end overrides for menu items

    @Override
    public void onPause() {
        // Stops speech and tells the playback host whenever the page leaves the foreground.
        super.onPause();
        this.stopSpeech();
    }

    /**
     * Supplies per-story data by news index, plus page-wide settings. getTextSize is a scale
     * factor, and switchTextSize toggles it for onSpeechIconClick.
     */
    public interface DataHost {
        byte getServiceId(final int newsIndex);

        int getSymbolId(final int newsIndex);

        String getHeadline(final int newIndex);

        String getAuthor(final int newsIndex);

        String getDate(final int newsIndex);

        Time getPublishTime(final int newsIndex);

        ArrayList<SymbolItem> getRelatedSymbols(final int newsIndex);

        ShowType getShowType();

        double getTextSize();

        boolean isTextSelectable();

        void switchTextSize();
    }

    /**
     * Speech settings. isSpeechEnabled picks the menu state in updateSpeechMenu, and getSpeechRate
     * feeds startSpeech.
     */
    public interface SpeechHost {
        boolean isSpeechEnabled();

        String getChatRoomUrl();

        double getSpeechRate();
    }

    /**
     * Receives speech events. Result 1 means the check activity was missing, 2 means no usable
     * voice, and other values come straight from the speaker's state callback.
     */
    public interface PlaybackControl {
        void onSpeechResult(final int errorCode);

        void onSpeechStarted();

        void onFlowerAiOpened();

        void onSpeechClosed();

        void onSpeechStopped();
    }

    /**
     * Chooses what onDataReady writes into the date view.
     */
    public enum ShowType {
        DateAndAuthor, // 日期 + 作者
        DateAndTime, // 日期 + 時間
        Date // 日期
    }

    /**
     * Adapts the outer relatedQuotes list into quote rows. Its holder field is overwritten on each
     * getView call and used only within that call.
     */
    class RelatedQuoteAdapter extends BaseAdapter {
        private RelatedQuoteAdapter.QuoteRowHolder holder = null;

        RelatedQuoteAdapter() {
        }

        class QuoteRowHolder {
            LinearLayout rowBackground;
            LinearLayout rowLayoutBg;
            TextView symbolNameView;
            TextView priceView;
            TextView changeView;
            TextView changePercentView;
            TextView volumeView;
            ImageView addButton;

            QuoteRowHolder(View itemView) {
                this.rowBackground = itemView.findViewById(R.id.layout_background);
                this.rowLayoutBg = itemView.findViewById(R.id.layout_bg);
                this.symbolNameView = itemView.findViewById(R.id.tv_symbolName);
                this.priceView = itemView.findViewById(R.id.tv_price);
                this.changeView = itemView.findViewById(R.id.tv_list_change);
                this.changePercentView = itemView.findViewById(R.id.tv_news_list_changeper);
                this.volumeView = itemView.findViewById(R.id.tv_news_list_vol);
                this.addButton = itemView.findViewById(R.id.iv_Add_PortfolioQuote);
            }
        }

        @Override
        public int getCount() {
            // A null list gives no rows, so the adapter can be attached before any quote is
            // loaded.
            if (WeeklyInvestNewsStoryFragment.this.relatedQuotes == null) {
                return 0;
            } else {
                return WeeklyInvestNewsStoryFragment.this.relatedQuotes.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return WeeklyInvestNewsStoryFragment.this.relatedQuotes != null ? WeeklyInvestNewsStoryFragment.this.relatedQuotes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View getView, ViewGroup parent) {
            if (position >= this.getCount()) {
                return getView;
            }
            if (getView == null) {
                getView = WeeklyInvestNewsStoryFragment.this.inflater.inflate(R.layout.mbkui_layout_fragment_new_news_related_stock_child, null);
                this.holder = new RelatedQuoteAdapter.QuoteRowHolder(getView);
                getView.setTag(this.holder);
            } else {
                this.holder = (RelatedQuoteAdapter.QuoteRowHolder) getView.getTag();
            }

            if (WeeklyInvestNewsStoryFragment.this.relatedQuotes != null) {
                this.bindRow(this.holder, position);

                this.applyAutoSize(this.holder, position);

                this.holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(final View v) {
                        // Opens the add-to-portfolio dialog for this row's quote. Both callbacks
                        // are empty, so the page does not change after the dialog closes.
                        final SymbolInfo symbolInfo = WeeklyInvestNewsStoryFragment.this.relatedQuotes.get(position);
                        new AddStockSelfAndManageDialog(symbolInfo.getMarketType(),
                            symbolInfo.getSymbolCode(),
                            symbolInfo.getText(0x2F),
                            SmartSearchResultListView.primaryMode,
                            new AddStockSelfAndManageDialog.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            })
                            .showDialog(WeeklyInvestNewsStoryFragment.this.getParentFragmentManager());

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                this.holder.rowBackground.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(final View v) {
                        // Passes every related quote as the temporary group, then opens the
                        // overview on the tapped row's symbol.
                        ArrayList<SymbolObj> symbolObjs = new ArrayList<>();
                        for (SymbolInfo symbolInfo : WeeklyInvestNewsStoryFragment.this.relatedQuotes) {
                            final String symbolId = symbolInfo.getSymbolCode();
                            symbolObjs.add(new SymbolObj(symbolId, "", symbolInfo.getMarketType()));
                        }

                        openStockOverview(WeeklyInvestNewsStoryFragment.this.relatedQuotes.get(position).getMarketType(), WeeklyInvestNewsStoryFragment.this.relatedQuotes.get(position).getSymbolCode(), symbolObjs);

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            return getView;
        }

        /**
         * A position outside the list is ignored. A missing name clears the label. A non-empty
         * name makes the row visible and, when the row was hidden, triggers another height pass
         * through refreshRelatedList.
         */
        private void bindRow(final RelatedQuoteAdapter.QuoteRowHolder holder, final int position) {
            if (position < WeeklyInvestNewsStoryFragment.this.relatedQuotes.size()) {
                SymbolInfo symbolInfo = WeeklyInvestNewsStoryFragment.this.relatedQuotes.get(position);
                String symbolName = null;
                if (symbolInfo != null) {
                    symbolName = symbolInfo.getText(0x2F);
                }
                if (symbolName != null && !symbolName.isEmpty()) {
                    final boolean wasHidden = holder.rowLayoutBg.getVisibility() != View.VISIBLE;
                    holder.rowLayoutBg.setVisibility(View.VISIBLE);
                    holder.symbolNameView.setText(symbolName);
                    if (wasHidden) WeeklyInvestNewsStoryFragment.this.refreshRelatedList();
                } else {
                    holder.symbolNameView.setText("");
                }

                // Colour is applied again on every bind, because recycled rows may carry any
                // previous styling.
                holder.symbolNameView.setTextColor(WeeklyInvestNewsStoryFragment.this.getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us));

                PriceTextView.bindPriceDefault(holder.priceView, symbolInfo, 0);
                PriceTextView.bindPriceSignedDefault(holder.changeView, symbolInfo, 0x06, WeeklyInvestNewsStoryFragment.this.getActivity(), scaler.scaleY(12.0));
                PriceTextView.bindPriceSignedDefault(holder.changePercentView, symbolInfo, 0x07, WeeklyInvestNewsStoryFragment.this.getActivity(), scaler.scaleY(12.0));

                // The value is cast to int before display, which drops any fractional part.
                holder.volumeView.setText(String.valueOf((int) symbolInfo.getValue(0x01)));
                holder.volumeView.setTextColor(WeeklyInvestNewsStoryFragment.this.getActivity().getResources().getColor(R.color.mbkapp_color_ocs_quote_symbol));
            }
        }

        /**
         * Lets each quote field shrink between 14 and 16 in 1-unit steps. The final 1 is
         * TypedValue.COMPLEX_UNIT_DIP.
         */
        private void applyAutoSize(final RelatedQuoteAdapter.QuoteRowHolder holder, final int position) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.symbolNameView, 14, 16, 1, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.changeView, 14, 16, 1, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.changePercentView, 14, 16, 1, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.volumeView, 14, 16, 1, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.priceView, 14, 16, 1, 1);
        }
    }

    /**
     * Ad callbacks. onAdLoaded makes the ad view visible, and that is the only place the ad is ever shown.
     */
    private final com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            WeeklyInvestNewsStoryFragment.this.adView.setVisibility(View.VISIBLE);
            DebugLog.debug("RDLog", "Ad Loaded");

            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };
}
