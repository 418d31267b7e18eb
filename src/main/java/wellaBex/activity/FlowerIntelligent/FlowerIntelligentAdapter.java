/*
 * Renders a chat-style list in which each FaiListItem becomes one row inflated from a single
 * layout holding five sections: the user's own message, a text reply, a vertical button panel, a
 * horizontal multi-column panel and a quote card. getView creates or recycles the row, picks which
 * section to show from the item's m_iType and m_strResType_Item, then fills that section. Taps on
 * generated buttons, action chips and text links go back to the host through OnFaiActionListener
 * or start Android intents. The holder field is set by getView before updateQuoteView reads it, so
 * updateQuoteView only works while a row is being bound.
 */
package wellaBex.activity.FlowerIntelligent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import app.colors.SymbolColors;
import app.log.DebugLog;
import ui.TextSizer;

import java.math.BigDecimal;
import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.ui.component.PriceTextView;

public class FlowerIntelligentAdapter extends BaseAdapter {

    /**
     * Callbacks to the host. The adapter calls onExit and onGoto from action chips with a goto
     * key, onAddFavorite, onReplyText and onSymbolAction from chips with a move value, onReplyText
     * from "TEXT" buttons, and getSymbolData from getView to fetch a live quote for APP_DATA rows.
     */
    public interface OnFaiActionListener {

        void onExit();
        void onSymbolAction(byte nServiceID,String symbolID,String name);
        void onAddFavorite(byte nServiceID,String symbolID,String name);
        void onReplyText(String text);
        void onGoto(String gotoKey);
        SymbolQuote getSymbolData(String id,byte service);
    }

    /**
     * Stays null until setItems; setItems stores the caller's list object itself, so later changes
     * the caller makes to that list are what the next getView reads.
     */
    private ArrayList< FaiListItem > items = null;

    /**
     * Holder of the row most recently bound by getView; updateQuoteView and the section-filling
     * code in getView read this field instead of taking the holder as an argument.
     */
    private ViewHolder holder = null;
    private String textPressKey = null;
    private ScreenAdapter scnAdapter = null;
    private int scaledDensity = 0;
    private Activity activity;
    private OnFaiActionListener listener;

    /**
     * Keeps the activity for inflating, resources and startActivity, and takes the ScreenAdapter
     * singleton that scales every size used below.
     */
    public FlowerIntelligentAdapter(Activity activity, OnFaiActionListener listener) {
        this.activity = activity;
        this.listener = listener;

        scnAdapter = ScreenAdapter.getInstance(activity);
        // The cast drops the fraction, so a scaled density of 2.75 is stored as 2.
        scaledDensity = (int) scnAdapter.getScaledDensity();
    }

    /**
     * Swaps a URLSpan for a ClickableSpan over the same range, so a tap runs the branching below
     * instead of the URLSpan's own handling. setHtmlText calls this for every link that
     * Html.fromHtml produced.
     */
    protected void replaceUrlSpan(SpannableStringBuilder ssb,final URLSpan urlSpan) {

        int start = ssb.getSpanStart(urlSpan);
        int end = ssb.getSpanEnd(urlSpan);
        // Copying the flags keeps the new span's inclusive/exclusive behaviour the same as the
        // span it replaces.
        int flags = ssb.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {

                String url = urlSpan.getURL();

                try {
                if( true == url.contains("http") || true == url.contains("www")) {
                    if (!url.contains("http")) {

                        url = "http://" + url;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } else if( true == url.contains("(02)")) {

                    // ACTION_DIAL only opens the dialer with the number filled in; the raw link
                    // text, parentheses included, follows "tel:".
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url));
                    activity.startActivity(intent);
                }
                else if(true == url.contains("@")){

                    Intent data = new Intent();
                    data.setAction(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:"+url));
                    // Subject and body are filled with empty strings, so the mail app opens with
                    // just the recipient set.
                    data.putExtra(Intent.EXTRA_SUBJECT, "");
                    data.putExtra(Intent.EXTRA_TEXT, "");
                    activity.startActivity(data);
                }
                } catch (ActivityNotFoundException e) {
                    DebugLog.logException("RDLog", e);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        };
        // Start, end and flags were read before the old span is removed; after removal
        // getSpanStart would no longer find it.
        ssb.setSpan(clickableSpan,start,end,flags);
        ssb.removeSpan(urlSpan);

    }

    /**
     * Formats the stored quote snapshot of item i into the current holder's quote views. The
     * percentage is rounded to two places with HALF_UP, shown without its minus sign, and chooses
     * the colour of all three numbers: red above zero, bright green below, light gray at zero. For
     * example "-1.235" rounds to -1.24 and shows as "1.24%" in green. Because the double is
     * appended directly, 1.5 shows as "1.5%", not "1.50%".
     */
    private void updateQuoteView(int i) {

        try {

            // Shrinks the symbol name once it reaches 4 characters, and further at 5 (see
            // adjustTextSize).
            adjustTextSize(holder.symbolName, 4,5 );

            // Pixel size of the up/down icon, also used to derive its padding.
            int textChangeSize = scnAdapter.scaleY(12.0);

            String netChangeText = items.get(i).m_strResNet;

            // A percentage that cannot be parsed (empty, null or non-numeric) or a null net-change
            // text throws here and is caught below, leaving "-" as the percentage.
            try{

                double  net = BigDecimal.valueOf(Double.valueOf(items.get(i).m_strResNetPercent)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.textChangePercentChange.setText(net + "%");

                if (net > 0) {

                    holder.textChangePercentChange.setTextColor(SymbolColors.colorRed);
                    holder.textSymbolNetChange.setTextColor(SymbolColors.colorRed);
                    holder.textPrice.setTextColor(SymbolColors.colorRed);

                } else if (net < 0) {

                    // Drops the leading minus sign from the string form, so -0.5 is shown as
                    // "0.5%".
                    String tmp = String.valueOf(net);
                    holder.textChangePercentChange.setText(tmp.substring(1, tmp.length()) + "%");
                    holder.textChangePercentChange.setTextColor(SymbolColors.colorBrightGreen);
                    holder.textSymbolNetChange.setTextColor(SymbolColors.colorBrightGreen);
                    holder.textPrice.setTextColor(SymbolColors.colorBrightGreen);

                } else {

                    holder.textChangePercentChange.setTextColor(SymbolColors.colorLightGray);
                    holder.textSymbolNetChange.setTextColor(SymbolColors.colorLightGray);
                    holder.textPrice.setTextColor(SymbolColors.colorLightGray);
                }

                // An empty net-change text gets no icon and keeps whatever icon and text the view
                // already had.
                if (netChangeText.length() > 0) {

                Drawable drUpDown;
                // Padding is 30% of the icon size, e.g. 10 px for a 36 px icon; the zero case
                // below widens it to 150%, 54 px.
                holder.textSymbolNetChange.setCompoundDrawablePadding((int)(textChangeSize*0.3));

                if (net > 0) {

                    drUpDown = activity.getResources().getDrawable(R.drawable.mbkui_icon_up);

                } else if (net < 0) {

                    drUpDown = activity.getResources().getDrawable(R.drawable.mbkui_icon_down);
                    // Removes the first character so text such as "-0.35" shows as "0.35" beside
                    // the down icon.
                    netChangeText = netChangeText.substring(1, netChangeText.length());

                } else {

                    drUpDown = activity.getResources().getDrawable(R.drawable.mbkui_icon_normal);
                    holder.textSymbolNetChange.setCompoundDrawablePadding((int)(textChangeSize*1.5));

                }

                // setCompoundDrawables draws using the drawable's own bounds, so without this call
                // the icon would have no size.
                drUpDown.setBounds(0, 0, textChangeSize, textChangeSize);  // set the image size
                holder.textSymbolNetChange.setCompoundDrawables(null, null, drUpDown, null);
                holder.textSymbolNetChange.setText(netChangeText);
            }

            adjustTextSize(holder.textPrice, 8,10 );
            adjustTextSize(holder.textSymbolNetChange, 5,7 );
            TextSizer.fitTextToWidth(scnAdapter,holder.textChangePercentChange,holder.textChangePercentChange.getWidth(),12.0,8.0);
            }catch (Exception e){

                // Any failure in formatting replaces the percentage text with "-"; the colours and
                // icon set before the failure stay.
                holder.textChangePercentChange.setText("-");
            }

        } catch (Exception e) {
            DebugLog.logException("RDLog",e);
        }

    }

    /**
     * Overwrites a row's quote views with live data from a SymbolQuote. It finds the holder
     * through layoutView's tag, not the holder field. Text sizes are set from the 12.0 base, the
     * values are bound, and the length-based shrink runs last because it depends on the new text.
     * It returns early if the quote or the item is null.
     */
    public void bindQuote(SymbolQuote lpSymbolInfo, byte nServiceID ,
                          String szSymbolID, int position,View layoutView) {

        if (lpSymbolInfo == null)
            return;

        if(items.get(position) == null)
            return;

        ViewHolder viewHolder = (ViewHolder) layoutView.getTag();

        scnAdapter.adaptTextViewText(12.0,viewHolder.textChangePercentChange);
        scnAdapter.adaptTextViewText(12.0,viewHolder.textSymbolNetChange);
        scnAdapter.adaptTextViewText(12.0,viewHolder.textPrice);
        scnAdapter.adaptTextViewText(12.0,viewHolder.symbolName);

        String cname = lpSymbolInfo
                .getText(47);

        // Without a name from the quote, the symbol ID itself is shown.
        if (cname != null && cname.length()>0)
            viewHolder.symbolName.setText(cname);
        else
            viewHolder.symbolName.setText(szSymbolID);

        // Service ID 122 gets the separate quote-symbol colour; every other service shows the name
        // in white.
        if(nServiceID == 122) {

            viewHolder.symbolName.setTextColor(activity.getResources().getColor(R.color.mbkapp_color_ocs_quote_symbol));
        }else{

            viewHolder.symbolName.setTextColor(activity.getResources().getColor(R.color.mbkui_color_White));
        }

        PriceTextView.bindPriceDefault(viewHolder.textPrice,lpSymbolInfo,0);

        // Both signed fields receive the same scaled 12.0 size that updateQuoteView uses for its
        // icon.
        PriceTextView.bindPriceSignedDefault(viewHolder.textSymbolNetChange, lpSymbolInfo, 6,activity,scnAdapter.scaleY(12.0));
        PriceTextView.bindPriceSignedDefault(viewHolder.textChangePercentChange, lpSymbolInfo, 7,activity,scnAdapter.scaleY(12.0));

        adjustTextSize(viewHolder.symbolName, 4,5 );

        adjustTextSize(viewHolder.textPrice, 8,10 );
        adjustTextSize(viewHolder.textSymbolNetChange, 5,7 );
        TextSizer.fitTextToWidth(scnAdapter,viewHolder.textChangePercentChange,viewHolder.textChangePercentChange.getWidth(),12.0,8.0);

    }

    /**
     * Shrinks text by length to fit a width of scaleX(50): text at least nSize2 characters long is
     * fitted with both sizes at 8.0; text at least nSize1 long uses 10.0 and 8.0; shorter text and
     * a null view are left unchanged. With thresholds 4 and 5, "ABC" is unchanged, "ABCD" uses
     * 10/8 and "ABCDE" uses 8/8.
     */
    private void adjustTextSize(TextView textView, int nSize1, int nSize2 ) {
        if ( textView == null ){
            return;
        }

        int nLength = textView.getText().length();
        if ( nLength >= nSize2 ) {
            TextSizer.fitTextToWidth(scnAdapter,textView,scnAdapter.scaleX(50.0),8.0,8.0);
        } else if ( nLength >= nSize1 ) {
            TextSizer.fitTextToWidth(scnAdapter,textView,scnAdapter.scaleX(50.0),10.0,8.0 );
        }
    }
    
    /**
     * Builds one tappable action chip under a quote card. strBtn is the whole item list; position
     * selects the row whose symbol, service and name are passed to the favourite and symbol
     * callbacks. A non-empty goto key takes priority over the move value.
     */
    private View createActionView( int buntpos, final int position,FaiActionListItem data, ArrayList<FaiListItem> strBtn){

        TextView actionBtn = new TextView(activity);

        actionBtn.setText(data.m_strResText_Item);
        actionBtn.setTextColor(activity.getResources().getColor(R.color.mbkapp_color_fragment_fai_quote_action_title));
        actionBtn.setBackground(activity.getResources().getDrawable(R.drawable.mbkapp_fragment_flowerintelligent_list_quote_btn_bg));

        // Goto key "D3K" replaces the default text colour and background with the growth variants.
        if (data.m_strResGoto_Item.equals("D3K")){
            actionBtn.setTextColor(activity.getResources().getColor(R.color.mbkapp_color_fragment_fai_quote_action_growth_title));
            actionBtn.setBackground(activity.getResources().getDrawable(R.drawable.mbkapp_fragment_flowerintelligent_list_quote_btn_bg_growth));
        }


        actionBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Padding and margins are raw pixels, while the height goes through scaleY(30.0).
        actionBtn.setPadding(30,0,30,0);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                scnAdapter.scaleY(30.0));
        layout.setMargins(5,0,5,20);

        actionBtn.setLayoutParams(layout);
        scnAdapter.adaptTextViewText(12.0,actionBtn);

        actionBtn.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {

                if (!data.m_strResGoto_Item.isEmpty()){

                    // "EXIT" is reserved for onExit; any other non-empty key is forwarded
                    // unchanged to onGoto.
                    if( data.m_strResGoto_Item.equals("EXIT")){

                        listener.onExit();
                    }else {

                        listener.onGoto(data.m_strResGoto_Item);
                    }
                }else {

                    // Only "ADD_FAV" and "REPLY_TEXT" are special; every other move value,
                    // including an empty one, calls onSymbolAction.
                    switch (data.m_strResMove_Item) {

                        case "ADD_FAV":

                            listener.onAddFavorite(strBtn.get(position).m_strResServiceID,strBtn.get(position).m_strResSymbolID,strBtn.get(position).m_strResName );
                            break;

                        case "REPLY_TEXT":

                            // The reply uses the chip's content field, not its visible label.
                            listener.onReplyText(data.m_strResContent_Item);
                            break;

                        default:

                            listener.onSymbolAction(strBtn.get(position).m_strResServiceID,strBtn.get(position).m_strResSymbolID,strBtn.get(position).m_strResName);
                            break;
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        return actionBtn;
    }

    /**
     * Builds a full-width button, scaleY(45) high, whose label wraps to two lines and is then
     * ellipsized. Its ID is its index within its own group, so IDs start again at 0 in each group.
     * A tap sends the button's own label through onReplyText only when its type is "TEXT"; other
     * types only reach the tracking call.
     */
    private View createButtonView( int buntpos, final int position,FaiBtnListItem data){

        Button btnVertic = new Button(activity);

        btnVertic.setId(buntpos);
        btnVertic.setText(data.m_strResText_Item);
        btnVertic.setTextColor(activity.getResources().getColor(R.color.mbkapp_color_fragment_fai_vertcal_btn));
        btnVertic.setBackgroundColor(activity.getResources().getColor(R.color.mbkapp_color_fragment_fai_vertcal_btn_bg));
        btnVertic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scnAdapter.scaleY(45.0)));

        btnVertic.setMaxLines(2);
        btnVertic.setEllipsize(TextUtils.TruncateAt.END);

        scnAdapter.adaptButtonText(12.0,btnVertic);

        btnVertic.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {

                switch (data.m_strResBType_Item) {
                    case "TEXT":

                        listener.onReplyText(data.m_strResText_Item);
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });

        return btnVertic;
    }

    /**
     * Lays each FaiListItem out as a column scaleX(140) wide: a title cell strBreak high above a
     * stack of its buttons, each strBreak high, so the column is (buttons + 1) × strBreak tall.
     * With 3 buttons and strBreak 90 the column is 360 px and the button area 270 px. The outer
     * LinearLayout keeps its default horizontal orientation, so the columns sit side by side
     * inside the horizontal scroll area.
     */
    private View createHorizontalView(final int position, ArrayList<FaiListItem> strHorizonals){

        LinearLayout strLl = new LinearLayout(activity);

        int strHorizontalSize = strHorizonals.size();

        int strBreak = scnAdapter.scaleY(45.0);
        int btnWidth = scnAdapter.scaleX(140.0);

        for(int strIdx = 0; strIdx < strHorizontalSize; ++strIdx ){

            int strBtnSize = strHorizonals.get(strIdx).m_albtndata.size();

            //Add devide line

            if(strIdx != 0) {

                LinearLayout divideLl = new LinearLayout(activity);
                // A 2-px gray divider goes before every column except the first; its height
                // matches the column that follows it.
                divideLl.setLayoutParams(new LinearLayout.LayoutParams(2, (strBtnSize +1)*strBreak));
                divideLl.setBackgroundColor(Color.GRAY);

                strLl.addView(divideLl);
            }

            LinearLayout newLL = new LinearLayout(activity);

            LinearLayout.LayoutParams pKnLp = new LinearLayout.LayoutParams(btnWidth, (strBtnSize + 1) * strBreak);

            newLL.setLayoutParams(pKnLp);
            newLL.setOrientation(LinearLayout.VERTICAL);
            newLL.setGravity(Gravity.CENTER_VERTICAL);

             //Add vertcal title

            TextView textViewTitle = new TextView(activity);
            textViewTitle.setTextColor(activity.getResources().getColor(R.color.mbkapp_color_fragment_fai_vertcal_title));

            textViewTitle.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, strBreak));
            textViewTitle.setPadding(20,0,0,0);
            textViewTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textViewTitle.setText(strHorizonals.get(strIdx).m_strResTitle_Item);

            scnAdapter.adaptTextViewText(12.0,textViewTitle);

            LinearLayout btnLl = new LinearLayout(activity);
            btnLl.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, strBreak * strBtnSize));
            btnLl.setOrientation(LinearLayout.VERTICAL);
            btnLl.setGravity(Gravity.CENTER_VERTICAL);

            for(int i = 0; i < strBtnSize; ++i){

                // Each column's buttons come from that column's own m_albtndata, while position
                // still refers to the list row.
                btnLl.addView(createButtonView( i, position,strHorizonals.get(strIdx).m_albtndata.get(i)));
            }

            newLL.addView(textViewTitle);
            newLL.addView(btnLl);

            strLl.addView(newLL);

        }

        return strLl;
    }

    /**
     * Turns tagged text into an HTML anchor. The text between the first start tag and the
     * following end tag becomes both href and label; all start and end markers are removed; then
     * every occurrence of that text is wrapped. For example "Call
     * <ALink-phone>(02)1234</ALink-phone>" becomes "Call <a href=\"(02)1234\">(02)1234</a>", and
     * replaceUrlSpan later turns it into a dial link.
     */
    private String wrapInAnchor(String shownText, String tagStart, String tagEnd) {
        String urlLink = extractBetween(tagStart, tagEnd, shownText);
        String wrappedKeyword = "<a href=\"" + urlLink + "\">" + urlLink + "</a>";

        shownText = shownText.replace(tagStart, "");
        shownText = shownText.replace(tagEnd, "");
        shownText = shownText.replace(urlLink, wrappedKeyword);

        return shownText;
    }


    /**
     * split treats the tags as regular expressions; the ALink tags contain no regex
     * metacharacters, so they match literally. When the start tag is absent, index 1 is out of
     * range and the exception path is taken.
     */
    private String extractBetween(String startTag, String stopTag, String plainString) {
        String urlLink;
        try {
            urlLink = plainString.split(startTag)[1].split(stopTag)[0];
        } catch ( Exception e ){
            DebugLog.logException("RDLog",e);
            urlLink = "";
        }
        return urlLink;
    }

    /**
     * Each kind is handled once, in the order web, phone, email, and only the first tagged value
     * of each kind becomes a link; the markers of later ones of the same kind are still removed.
     */
    private String linkifyAlinks(String text) {
        if ( true == text.contains("<ALink-web>") ){
            text = wrapInAnchor(text, "<ALink-web>", "</ALink-web>");
        }
        if ( true == text.contains("<ALink-phone>") ){
            text = wrapInAnchor(text, "<ALink-phone>", "</ALink-phone>");
        }
        if ( true == text.contains("<ALink-email>") ){
            text = wrapInAnchor(text, "<ALink-email>", "</ALink-email>");
        }

        return text;
    }

    /**
     * Zero while no list has been set.
     */
    @Override
    public int getCount() {

        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns null for positions at or past the end, or when no list is set.
     */
    @Override
    public Object getItem(int position) {
        if (items != null && position < items.size())
            return items.get(position);
        else
            return null;
    }

    /**
     * The row's position doubles as its ID; out-of-range positions give 0.
     */
    @Override
    public long getItemId(int position) {
        if (items != null && position < items.size())
            return position;
        else
            return 0;
    }

    /**
     * Builds or reuses a row view, then sets section visibility, then fills content. A new row is
     * inflated, every section is run through ScreenAdapter, and the views are cached in a
     * ViewHolder stored as the tag. A recycled row reads its holder back from the tag. Visibility
     * is set on every bind because a recycled view may last have shown another item type. An
     * m_iType other than 0 or 1 leaves visibility as the recycled view had it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Same singleton instance as scnAdapter, fetched again under a short name.
        ScreenAdapter ss = ScreenAdapter.getInstance(activity);

        View layoutView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            layoutView =  inflater.inflate(
                    R.layout.mbkapp_layout_fragment_fwintelligent_list_item, null);

            //Root speech layout id

            RelativeLayout layoutRoot = (RelativeLayout) layoutView.findViewById(R.id.rl_receive_root_fragment_speech_list_item);
            RelativeLayout layoutRootMine = (RelativeLayout) layoutView.findViewById(R.id.rl_receive_root_fragment_speech_list_mine_item);
            RelativeLayout layoutVL = (RelativeLayout) layoutView.findViewById(R.id.rl_receive_root_fragment_fai_list_item_vl);
            RelativeLayout layoutHL = (RelativeLayout) layoutView.findViewById(R.id.rl_receive_root_fragment_fai_list_item_hl);
            RelativeLayout layoutQuote = (RelativeLayout) layoutView.findViewById(R.id.rl_receive_root_fragment_fai_list_item_quote);


            //Content text layout id
            TextView source = (TextView) layoutView.findViewById(R.id.tv_receive_content_fragment_speech_list_item);
            // Lets links in the reply text take taps; setHtmlText sets the same movement method on
            // each bind.
            source.setMovementMethod(LinkMovementMethod.getInstance());
            ImageView contentImage = (ImageView) layoutView.findViewById(R.id.imgview_receive_content_fragment_speech_list_item);
            TextView sourceMine = (TextView) layoutView.findViewById(R.id.tv_receive_content_fragment_speech_list_mine_item);

            //vertcal title
            TextView textViewTitle = (TextView) layoutView
                    .findViewById(R.id.tv_receive_content_fragment_fai_list_item_vl);

            //Add button layout
            LinearLayout linearButtons = (LinearLayout) layoutView

                    .findViewById(R.id.llbtn_receive_content_fragment_fai_list_item_vl);

            //Avatar images
            ImageView vlImageView = (ImageView) layoutView
                    .findViewById(R.id.imgview_receive_content_fragment_fai_list_item_vl);

            ImageView hlImageView = (ImageView) layoutView
                    .findViewById(R.id.imgview_receive_content_fragment_fai_list_item_hl);


            //Horizontal scroll area
            HorizontalScrollView linerHL = (HorizontalScrollView) layoutView
                    .findViewById(R.id.sl_receive_content_fragment_fai_list_item_hl);

            //Add button layout

            LinearLayout linearlayoutHL = (LinearLayout) layoutView
                    .findViewById(R.id.ll_receive_content_fragment_fai_list_item_hl);



            //Quote data

            ImageView imaViewQuote = (ImageView) layoutView
                    .findViewById(R.id.imgview_receive_content_fragment_fai_list_item_quote);

            LinearLayout linearlayoutQuote = (LinearLayout) layoutView
                    .findViewById(R.id.ll_receive_content_fragment_fai_list_item_quote_ll);

            //Quote textview data
            TextView textViewSymbolName = (TextView) layoutView
                    .findViewById(R.id.tv_receive_content_fragment_fai_list_item_quote_symname);

            TextView textPrice = (TextView) layoutView
                    .findViewById(R.id.tv_receive_content_fragment_fai_list_item_quote_price);

            TextView textSymbolNetChange = (TextView) layoutView
                    .findViewById(R.id.tv_receive_content_fragment_fai_list_item_quote_change);

            TextView textChangePercentChange = (TextView) layoutView
                    .findViewById(R.id.tv_receive_content_fragment_fai_list_item_quote_changeper);

            //Quote Action botton
            LinearLayout linearActionBtn= (LinearLayout) layoutView
                    .findViewById(R.id.ll_receive_content_fragment_fai_list_item_quote_action);


            //Adapt root layout
            ss.adaptView(layoutRoot);
            ss.adaptView(layoutRootMine);
            ss.adaptView(layoutVL);
            ss.adaptView(layoutHL);
            ss.adaptView(layoutQuote);


            //Adapt content image layout
            ss.adaptView(contentImage);
            ss.adaptView(vlImageView);
            ss.adaptView(hlImageView);
            ss.adaptView(imaViewQuote);

            //Adapt content layout
            ss.adaptView((LinearLayout) layoutView.findViewById(R.id.ll_receive_content_fragment_speech_list_mine_item));
            ss.adaptView((LinearLayout) layoutView.findViewById(R.id.ll_receive_content_fragment_speech_list_item));
            ss.adaptView((LinearLayout) layoutView.findViewById(R.id.ll_receive_content_fragment_fai_list_item_vl));
            ss.adaptView((LinearLayout) layoutView.findViewById(R.id.ll_receive_content_fragment_fai_list_item_quote));
            ss.adaptView((HorizontalScrollView) layoutView.findViewById(R.id.sl_receive_content_fragment_fai_list_item_hl));
            ss.adaptView((LinearLayout) layoutView.findViewById(R.id.llbtn_receive_content_fragment_fai_list_item_vl));
            ss.adaptView((LinearLayout) layoutView.findViewById(R.id.ll_receive_content_fragment_fai_list_item_hl));

            ss.adaptView(linearlayoutQuote);
            ss.adaptView(linearActionBtn);


            //Adapt Text
            ss.adaptTextView((TextView) layoutView.findViewById(R.id.tv_receive_content_fragment_speech_list_item));
            ss.adaptTextView((TextView) layoutView.findViewById(R.id.tv_receive_content_fragment_speech_list_mine_item));
            ss.adaptTextView((TextView) layoutView.findViewById(R.id.tv_receive_content_fragment_fai_list_item_vl));

            ss.adaptTextView(textViewSymbolName);
            ss.adaptTextView(textPrice);
            ss.adaptTextView(textSymbolNetChange);
            ss.adaptTextView(textChangePercentChange);


            // The holder fields mirror the layout's five sections and their children so later
            // binds skip findViewById.
            holder.mineLayout  = layoutRootMine;
            holder.mineText = sourceMine;

            holder.speechLayout = layoutRoot;
            holder.contentText = source;
            holder.contentImage = contentImage;

            holder.vlLayout = layoutVL;
            holder.vlTitle = textViewTitle;
            holder.vlButtons = linearButtons;
            holder.vlImage = vlImageView;

            holder.hlLayout = layoutHL;
            holder.hlScroll = linerHL;
            holder.hlContainer = linearlayoutHL;
            holder.hlImage = hlImageView;

            holder.quoteLayout = layoutQuote;
            holder.quoteImage = imaViewQuote;
            holder.quoteContainer = linearlayoutQuote;

            holder.symbolName = textViewSymbolName;
            holder.textPrice = textPrice;
            holder.textSymbolNetChange = textSymbolNetChange;
            holder.textChangePercentChange = textChangePercentChange;

            holder.actionContainer = linearActionBtn;

            // The tag is how recycled rows and bindQuote find this holder again.
            layoutView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            layoutView = convertView;
        }

        // Type 1 shows only the own-message section; type 0 hides it and shows one other section
        // chosen by m_strResType_Item.
        if(1 == items.get(position).m_iType ){

            this.holder.speechLayout.setVisibility(View.GONE);
            this.holder.vlLayout.setVisibility(View.GONE);
            this.holder.hlLayout.setVisibility(View.GONE);
            this.holder.quoteLayout.setVisibility(View.GONE);
            this.holder.mineLayout.setVisibility(View.VISIBLE);

        }else if(items.get(position).m_iType == 0) {

            this.holder.mineLayout.setVisibility(View.GONE);

            if (items.get(position).m_strResType_Item.equals("TEXT")) {

                this.holder.speechLayout.setVisibility(View.VISIBLE);
                this.holder.vlLayout.setVisibility(View.GONE);
                this.holder.hlLayout.setVisibility(View.GONE);
                this.holder.quoteLayout.setVisibility(View.GONE);


            } else if (items.get(position).m_strResType_Item.equals("APP_DATA")) {

                this.holder.speechLayout.setVisibility(View.GONE);
                this.holder.vlLayout.setVisibility(View.GONE);
                this.holder.hlLayout.setVisibility(View.GONE);
                this.holder.quoteLayout.setVisibility(View.VISIBLE);

                // The quote numbers can be hidden while the card stays, for example so it shows
                // only action chips.
                if(false == items.get(position).m_bIsShowQuote){

                    this.holder.quoteContainer.setVisibility(View.GONE);
                }else {

                    this.holder.quoteContainer.setVisibility(View.VISIBLE);
                }

                if(items.get(position).m_bIsShowAvatar){

                    this.holder.quoteImage.setVisibility(View.VISIBLE);
                }else {

                    // INVISIBLE rather than GONE keeps the avatar's space, so content stays
                    // aligned with rows that show it.
                    this.holder.quoteImage.setVisibility(View.INVISIBLE);
                }

            } else if (items.get(position).m_strResType_Item.equals("MEDIA")) {

                if( true == items.get(position).m_bIsHorizontal){

                    this.holder.speechLayout.setVisibility(View.GONE);
                    this.holder.vlLayout.setVisibility(View.GONE);
                    this.holder.hlLayout.setVisibility(View.VISIBLE);
                    this.holder.quoteLayout.setVisibility(View.GONE);

                    if(items.get(position).m_bIsShowAvatar){

                        this.holder.hlImage.setVisibility(View.VISIBLE);

                    }else {
                        this.holder.hlImage.setVisibility(View.INVISIBLE);
                    }
                }else {

                    this.holder.speechLayout.setVisibility(View.GONE);
                    this.holder.vlLayout.setVisibility(View.VISIBLE);
                    this.holder.hlLayout.setVisibility(View.GONE);
                    this.holder.quoteLayout.setVisibility(View.GONE);

                    if(items.get(position).m_bIsShowAvatar){

                        this.holder.vlImage.setVisibility(View.VISIBLE);

                    }else {
                        this.holder.vlImage.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }

        // Content binding is skipped for positions past the end of the list.
        if (items != null && position < items.size()) {

            // The own-message text is set on every row, though only type-1 rows show it.
            this.holder.mineText.setText(items.get(position).m_strContext);

            if(items.get(position).m_strResType_Item.equals("TEXT")) {

                // An empty message leaves the reply text as the recycled view last had it.
                if( !items.get(position).m_strResMsg_Item.isEmpty())    {

                    setHtmlText(this.holder.contentText,linkifyAlinks(items.get(position).m_strResMsg_Item));

                }


            } else if (items.get(position).m_strResType_Item.equals("APP_DATA")) {

                // The stored snapshot is shown and formatted first; a live quote from the host, if
                // one comes back, then overwrites it through bindQuote.
                if (true == items.get(position).m_bIsShowQuote ){
                    this.holder.symbolName.setText(items.get(position).m_strResName);
                    this.holder.textPrice.setText(items.get(position).m_strResPrice);
                    this.holder.textSymbolNetChange.setText(items.get(position).m_strResNet);
                    this.holder.textChangePercentChange.setText(items.get(position).m_strResNetPercent);

                    updateQuoteView(position);
                }
                if (!items.get(position).m_strResSymbolID.isEmpty()){

                    SymbolQuote symbolInfo = listener.getSymbolData(items.get(position).m_strResSymbolID,items.get(position).m_strResServiceID);

                    if (symbolInfo != null){

                        bindQuote(symbolInfo,items.get(position).m_strResServiceID,
                                items.get(position).m_strResSymbolID,position,layoutView);
                    }
                }

                // Chips from the view's previous use are cleared before this item's chips are
                // added.
                holder.actionContainer.removeAllViews();

                for (int i=0; i< items.get(position).m_alacitondata.size(); ++i) {

                    // The whole item list is passed so a chip can reach its row's symbol fields.
                    View view = createActionView(i,position,items.get(position).m_alacitondata.get(i),items);
                    this.holder.actionContainer.addView(view);
                }

            } else if (items.get(position).m_strResType_Item.equals("MEDIA")) {


                if( true == items.get(position).m_bIsHorizontal){

                    // The previous column set is removed, so only one horizontal panel is ever
                    // inside the container.
                    holder.hlContainer.removeAllViews();
                    View view = createHorizontalView(position,items.get(position).m_alHorizontalData);
                    this.holder.hlContainer.addView(view);

                }else {
                    this.holder.vlTitle.setText(items.get(position).m_strResTitle_Item);
                    // The previous buttons are removed for the same reason before this item's
                    // buttons are added.
                    this.holder.vlButtons.removeAllViews();

                    for (int i=0; i< items.get(position).m_albtndata.size(); ++i) {

                        this.holder.vlButtons.addView(createButtonView(i,position,items.get(position).m_albtndata.get(i)));
                    }
                }
            }
        }
        return layoutView;
    }

    /**
     * Only stores the reference; it does not notify the adapter's observers itself.
     */
    public void setItems(ArrayList< FaiListItem > items) {
        this.items = items;
    }

    /**
     * Converts a message to styled, clickable text: newlines become <br> because Html.fromHtml
     * treats raw newlines as plain whitespace, every resulting URLSpan is swapped through
     * replaceUrlSpan, and the text is set with a link movement method.
     */
    protected void setHtmlText(TextView tv, String strContent) {
        //转换\n为<br>

        strContent = strContent.replace("\n", "<br>");

        //从字符串解析出Html
        Spanned htmlBread = Html.fromHtml(strContent);
        // A mutable copy is needed because spans cannot be added to or removed from the Spanned
        // that fromHtml returns.
        SpannableStringBuilder spanBread = new SpannableStringBuilder(htmlBread);

        // getSpans returns an array that is separate from the text, so removing spans inside the
        // loop does not disturb the iteration.
        URLSpan[] urlSpans = spanBread.getSpans(0, htmlBread.length(), URLSpan.class);
        //替换超链接
        for(URLSpan urlSpan: urlSpans){
            replaceUrlSpan(spanBread,urlSpan);
        }
        //显示文本
        tv.setText(spanBread);
        //响应链接
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Per-row cache of the five sections and their child views; one is created for each inflated
     * row and attached to it as the tag.
     */
    private class ViewHolder {

        RelativeLayout mineLayout;
        TextView mineText;
        RelativeLayout speechLayout;
        TextView contentText;
        ImageView contentImage;

        RelativeLayout vlLayout;
        TextView vlTitle;
        LinearLayout vlButtons;
        ImageView vlImage;

        RelativeLayout hlLayout;
        HorizontalScrollView hlScroll;
        LinearLayout hlContainer;
        ImageView hlImage;

        RelativeLayout quoteLayout;
        ImageView quoteImage;
        LinearLayout quoteContainer;

        TextView symbolName;
        TextView textPrice;
        TextView textSymbolNetChange;
        TextView textChangePercentChange;
        LinearLayout actionContainer;

    }

}
