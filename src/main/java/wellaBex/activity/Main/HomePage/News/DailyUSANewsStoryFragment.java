/*
 * Fills a news-story screen from a StockTableAdapter and fetches the story body. onDataReady
 * copies the id, category, headline and date from the adapter and sends a story request whose
 * sequence number is the news id and whose time comes from the adapter's item time. onTimePacket
 * accepts only a reply whose index matches that id. It turns "@@@@" markers into line breaks,
 * renders the text with its first anchor as a tappable link, and hands the text back to the
 * adapter. styler is set only in applyTheme, so renderStory and applyPercent depend on it having
 * run first.
 */
package wellaBex.activity.Main.HomePage.News;

import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.wellaBex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;

import request.TimePacket;

/**
 * Shows a single news story. The story body is fetched by newsId and category, and the reply
 * arrives in onTimePacket. Call setDataSource before the view is set up, because applyTheme
 * reads it without a null check.
 */
public class DailyUSANewsStoryFragment extends MBkUIFragment {

    /*****************************************************************************************************
     Data
     *****************************************************************************************************/

    private TextView headlineView = null;
    private ImageView thumbnailView = null;
    private ScrollView storyScrollView = null;
    private TextView dateView = null;
    private TextView storyView = null;
    /**
     * Stays 0 until onDataReady copies it from the adapter; incoming replies are matched against
     * it.
     */
    private int newsId = 0;
    private String storyText = "";
    /**
     * Starts at 21 and is replaced by the adapter's category in onDataReady and onPageRefresh; it
     * is sent as the request kind.
     */
    private byte category = 21;
    private ScaledScreenAdapter styler = null;
    private StockTableAdapter dataSource = null;
    /*****************************************************************************************************
     method
     *****************************************************************************************************/

    private void requestItemTime()
    {
        StockRecord stockRecord = new StockRecord();
        // The news id is the sequence number that onTimePacket later uses to match the
        // reply.
        stockRecord.seq = (int)newsId;

        // The item time is sent with the request; the null branch below aborts the request with a
        // toast.
        stockRecord.time = this.parseItemTime();
        if ( stockRecord.time == null )
        {
            DebugLog.error( "RDLOG", "時間轉換失敗：item 時間" );
            Toast.makeText(getContext(), "時間轉換失敗", Toast.LENGTH_SHORT).show();
            return;
        }

        // The category read in onDataReady goes out as the record kind.
        stockRecord.kind = category;
        requestQueue.requestStory( stockRecord );
    }

    private Time parseItemTime()
    {


        // The adapter's item time must match this pattern; on a ParseException the date keeps its
        // initial value, the current time, so the request then carries "now".
        String dateFormat = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date castedItemDate = new Date();

        try {
            castedItemDate = formatter.parse(dataSource.getItemTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if ( castedItemDate == null )
            castedItemDate = new Date();

        Calendar castedItemCalendar = Calendar.getInstance();
        castedItemCalendar.setTime( castedItemDate );

        // Calendar and Time both number months from zero, so MONTH copies across unchanged; DATE
        // is the day of the month.
        Time itemTime = new Time();
        itemTime.year = castedItemCalendar.get( Calendar.YEAR );
        itemTime.month = castedItemCalendar.get( Calendar.MONTH );
        itemTime.monthDay = castedItemCalendar.get( Calendar.DATE );
        itemTime.hour = castedItemCalendar.get( Calendar.HOUR_OF_DAY );
        itemTime.minute = castedItemCalendar.get( Calendar.MINUTE );
        itemTime.second = castedItemCalendar.get( Calendar.SECOND );

        return itemTime;
    }

    private void applyPercent( final double percent )
    {
        // Only the story and date text are rescaled by the percent; the headline keeps the size
        // set in applyTheme.
        this.styler.adaptTextViewText( percent, this.storyView );
        this.styler.adaptTextViewText( percent, this.dateView );
    }

    private void renderStory() {

        String hyperLinkText = "";
        SpannableStringBuilder contentBuild ;
        Spanned spannedContent;
        if (this.storyText.contains("<a href") && this.storyText.indexOf("</a>") > this.storyText.indexOf("<a href")) {

            // Only the first anchor, up to the first "</a>", becomes a link. The + 4 includes the
            // length of "</a>". Without a "</a>" after the anchor, the story is shown as plain
            // text.
            hyperLinkText = this.storyText.substring(this.storyText.indexOf("<a href"), this.storyText.indexOf("</a>") + 4);
            // Html.fromHtml turns just the anchor substring into spanned text that carries the
            // link span.
            spannedContent = Html.fromHtml(hyperLinkText);
            contentBuild = new SpannableStringBuilder();

            //創造超連結文字
            contentBuild.append(storyText);
            // The builder holds exactly storyText at this point, so the offsets computed on
            // storyText mark the same anchor range inside it.
            contentBuild.replace(storyText.indexOf("<a href"), this.storyText.indexOf("</a>") + 4, spannedContent);

            //設定連結點選後動作
            this.storyView.setText(SpannableString.valueOf(contentBuild));
            // Without LinkMovementMethod the link span is shown but taps on it do nothing.
            this.storyView.setMovementMethod(LinkMovementMethod.getInstance());

        }
        else {
            this.storyView.setText( this.storyText );
        }

        // The cast requires the scroll view's parent to be a LinearLayout; the same 7-unit scaled
        // top margin is applied in onDataReady.
        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) this.storyScrollView.getLayoutParams();
        int margin = this.styler.scaleY( 7.0 );
        scrollParams.setMargins( 0, margin, 0, 0 );
        scrollParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.storyScrollView.setLayoutParams( scrollParams );
    }

    /*****************************************************************************************************
     override - MBkUIFragment
     *****************************************************************************************************/

    @Override
    public void onTimePacket(TimePacket data) {
        super.onTimePacket(data);

        if (data != null) {
            // A reply for another news id is logged and dropped without rendering or writing
            // anything back.
            if (data.index != newsId) {
                DebugLog.error("RDLog", "收到錯誤新聞，要求序號：" + newsId + " 收到序號：" + data.index);
                return;
            } else {
                // The leading marker is removed first so the story does not start with a blank
                // line; the rest become newlines, e.g. "@@@@A@@@@B" becomes "A\nB".
                if (data.reference.startsWith("@@@@"))
                    data.reference = data.reference.substring(4);
                this.storyText = data.reference.replace("@@@@", "\n");

                DebugLog.debug("RDLog", "回補成功 新聞商品：" + data.message + " 新聞序號：" + data.index
                        + " 新聞時間：" + data.timestamp.year + data.timestamp.month + data.timestamp.monthDay + " 新聞標題 :" + data.reference);
            }

        } else {
            // A null packet puts a failure message in place of the story; it is rendered and
            // passed to the adapter like a real story.
            this.storyText = "商品回補失敗";
        }

        this.renderStory();

        // The story type is read from the adapter and passed back unchanged.
        this.dataSource.setStory( this.storyText , this.dataSource.getStoryType ());
    }

    @Override
    public void onPageRefresh() {
        if (this.dataSource == null)
            return;

        // A refresh only refreshes the category; the id, headline and date are reloaded only in
        // onDataReady.
        this.category = this.dataSource.getCategory();
    }

    @Override
    protected void onDataReady() {
        if (this.dataSource == null)
            return;

        // newsId must be set before requestItemTime, which uses it as the request sequence number.
        this.newsId = this.dataSource.getNewsId();
        this.category = this.dataSource.getCategory();

        this.headlineView.setText(this.dataSource.getHeadline());
        this.dateView.setText(this.dataSource.getDate());

        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) this.storyScrollView.getLayoutParams();
        int margin = this.styler.scaleY(7.0);
        scrollParams.setMargins(0, margin, 0, 0);
        scrollParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.storyScrollView.setLayoutParams(scrollParams);

        //回補新聞時間
        this.requestItemTime();
    }


    @Override
    protected void onQuoteDisconnected() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_other_fragment_daily_usa_news_story;
    }

    @Override
    protected void initViews( LayoutInflater inflater , View view ) {
        this.headlineView = (TextView) view.findViewById(R.id.tv_headline);
        this.thumbnailView = (ImageView) view.findViewById(R.id.iv_aa);
        this.storyScrollView = (ScrollView) view.findViewById(R.id.scrollView_story);
        this.storyView = (TextView) view.findViewById(R.id.tv_story);
        this.dateView = (TextView) view.findViewById(R.id.tv_date);
    }

    @Override
    protected void setupListeners( View view ) {
        this.thumbnailView.setOnClickListener( new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View v ) {
                // The adapter refreshes first so that getPercent returns the updated value used to
                // rescale the text.
                DailyUSANewsStoryFragment.this.dataSource.refreshData();
                DailyUSANewsStoryFragment.this.applyPercent( DailyUSANewsStoryFragment.this.dataSource.getPercent() );
                SensorsDataAutoTrackHelper.trackViewOnClick( v );
            }
        } );
    }

    @Override
    protected void initChildFragments( FragmentManager fragmentManager , View view ) {
    }

    @Override
    protected void applyTheme( View view , ScreenAdapter styler ) {
        // A scaled instance from the context is used, not the styler parameter; storing it here is
        // what makes renderStory and applyPercent usable later.
        this.styler = ScaledScreenAdapter.getScaledInstance( this.getContext() );

        this.styler.adaptTextView( this.headlineView );

        this.styler.adaptView( this.thumbnailView );

        this.styler.adaptTextViewText( this.dataSource.getPercent() , this.storyView );

        this.styler.adaptTextViewText( this.dataSource.getPercent() , this.dateView );
        this.styler.adaptView( this.storyView );
        this.styler.adaptView( this.dateView );

        //設定文字顏色
        this.headlineView.setTextColor(this.getActivity().getResources().getColor(R.color.mbkui_color_news_tilte_us));
        this.storyView.setTextColor(this.getActivity().getResources().getColor(R.color.mbkui_color_White));
        this.dateView.setTextColor(this.getActivity().getResources().getColor(R.color.mbkui_color_White));

        this.styler.adaptView( this.storyScrollView );
    }

    /*****************************************************************************************************
     override - Menu
     *****************************************************************************************************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The story menu is added only when a data source is present.
        if (this.dataSource == null)
            return;

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mbkui_menu_fragment_news_story, menu);
    }

    /*****************************************************************************************************
     implement - StockTableAdapter
     *****************************************************************************************************/

    public interface StockTableAdapter {
        /**
         * Used as the request sequence number and compared with the reply index.
         */
        int getNewsId();
        String getHeadline();
        /**
         * Passed back unchanged through setStory.
         */
        int getStoryType ();
        String getDate();
        byte getCategory();
        /**
         * Must follow the yyyy/MM/dd HH:mm:ss pattern that parseItemTime parses.
         */
        String getItemTime();
        /**
         * Passed to the styler to scale the story and date text.
         */
        double getPercent();
        void refreshData();
        /**
         * Receives the processed story text, or the failure message.
         */
        void setStory( final String story , final int storyType );
    }

    /*****************************************************************************************************
     service
     *****************************************************************************************************/
    public void setDataSource(StockTableAdapter dataSource ) {
        this.dataSource = dataSource;
    }

}
