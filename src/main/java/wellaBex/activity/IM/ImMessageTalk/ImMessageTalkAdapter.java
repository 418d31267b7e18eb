/*
 * Feeds a chat RecyclerView from a pluggable DataSource, showing three kinds of rows: the user's
 * own text, the other party's text with an avatar, and the other party's HTML. reload() copies the
 * user info and the message list from the data source and tells the RecyclerView to redraw.
 * getItemViewType sorts each message into a view type, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then dispatches on the holder's class to fill it. Both bind
 * paths share the date-header logic, which compares each message's date prefix with the previous
 * message's, so a header appears only where the day changes.
 */
package wellaBex.activity.IM.ImMessageTalk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.MyTextMessageViewHolder;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;
import com.midero.imessageutility.util.ImCalendarUtil;
import com.midero.imessageutility.util.ImImageUtil;
import com.midero.imessageutility.ws.define.ImDefine;
import com.midero.imessageutility.ws.model.entities.ImMsgEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

import app.log.DebugLog;

public class ImMessageTalkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Source of data pulled on every reload(); the adapter keeps the returned list and user info
     * until the next reload.
     */
    public interface DataSource
    {
        ImUsersInfoEntity getUsersInfo();
        ArrayList<ImMsgEntity> getMessages();
    }

    private Activity activity;

    private DataSource dataSource = null;
    /**
     * Read by every binding method; null until a reload() with a data source set, in which case
     * getItemCount reports zero rows.
     */
    private ArrayList<ImMsgEntity> messages = null;
    private ImUsersInfoEntity usersInfo = null;

    public ImMessageTalkAdapter(Activity activity)
    { this.activity = activity; }

    /**
     * With no data source set, only the redraw happens, so the last loaded messages are shown
     * again.
     */
    public void reload()
    {
        if(dataSource != null)
        {
            usersInfo = dataSource.getUsersInfo();
            messages = dataSource.getMessages();
        }
        super.notifyDataSetChanged();
    }

    public void setDataSource(DataSource dataSource)
    { this.dataSource = dataSource; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        //文字訊息對方
        if(viewType == 2)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbkapp_layout_im_message_talk_adapter_account_text, parent, false);
            return new TextMessageViewHolder(view);
        }

        //HTML訊息對方
        if (viewType == 3)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbkapp_layout_im_message_talk_adapter_account_html, parent, false);
            return new HtmlMessageViewHolder(view, activity);
        }

        //文字訊息本人 / 預設
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbkapp_layout_im_message_talk_adapter_my_text, parent, false);
        return new MyTextMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if(holder == null)
        { return; }

        // Dispatch goes by holder class, not by view type, so any holder that is not one of these
        // two classes gets no binding here.
        if(holder instanceof TextMessageViewHolder)
        { bindTextMessage((TextMessageViewHolder) holder, position); }

        if(holder instanceof HtmlMessageViewHolder)
        { bindHtmlMessage((HtmlMessageViewHolder) holder, position); }
    }


    @Override
    public int getItemViewType(int position)
    {
        // Mapping: own text gives 1, other party's text gives 2, other party's HTML gives 3. Any
        // other combination, such as an HTML message the user sent, gives 0 and is inflated with
        // the own-text layout.
        if(messages != null)
        {
            ImMsgEntity msgEntity = messages.get(position);
            boolean isMySpeaker = msgEntity.IsMySpeaker; //是否為本人發言
            int messageType = msgEntity.ContentType; //訊息類型

            //1=文字(自己) / 2=文字(對方) / 3=HTML(對方)
            if(isMySpeaker)
            {
                if(messageType == ImDefine.MSG_CONTENT_TYPE_TEXT) //0:文字訊息(本人)
                { return 1; }
            }
            else
            {
                if(messageType == ImDefine.MSG_CONTENT_TYPE_TEXT) //0:文字訊息(對方)
                { return 2; }
                else if(messageType == ImDefine.MSG_CONTENT_TYPE_HTML) //3:HTML(對方)
                { return 3; }
            }
        }
        return 0;
    }

    @Override
    public int getItemCount()
    {
        if(messages != null)
        { return messages.size(); }
        return 0;
    }

    private void bindTextMessage(TextMessageViewHolder holder, int position)
    {
        ImMsgEntity msgEntity = messages.get(position);
        // The same avatar is used for every message that has a non-empty SayPhone; the default
        // icon is used when there is no image or Base64 decoding returns null.
        String imgBase64 = getAvatarBase64(msgEntity.SayPhone);
        if(!TextUtils.isEmpty(imgBase64))
        {
            Bitmap bitmap = ImImageUtil.stringToBitmap(imgBase64);
            if(bitmap == null)
            { holder.avatarImage.setImageResource(R.drawable.mbkapp_icon_users_none); }
            else
            { holder.avatarImage.setImageBitmap(bitmap); }
        }
        else
        { holder.avatarImage.setImageResource(R.drawable.mbkapp_icon_users_none); }

        // Wrapped in a SpannableString so Linkify can attach clickable spans for URLs, emails,
        // phone numbers and addresses before the text is set.
        SpannableString ss = new SpannableString(msgEntity.Content);

        // 日期
        if (TextUtils.isEmpty(msgEntity.DataTime))
        {
            holder.dateLayout.setVisibility(View.GONE);
            holder.dateText.setText("");
        }
        else
        {
            // The header is hidden first because holders are recycled; it is made visible again
            // only when getDateHeader returns a date, so a reused row never keeps a stale header.
            holder.dateLayout.setVisibility(View.GONE);
            String localDate = ImCalendarUtil.getLocalDate();
            String dataTime = msgEntity.DataTime.trim();
            String headerDate = getDateHeader(localDate, dataTime, position);
            if (!TextUtils.isEmpty(headerDate))
            {
                holder.dateLayout.setVisibility(View.VISIBLE);
                // The header shows the localized "today" string when the message date prefix
                // equals the current local date, and otherwise shows the date and weekday
                // formatted from the full timestamp.
                if (headerDate.equals(localDate))
                { holder.dateText.setText(activity.getResources().getString(R.string.mbkapp_string_im_message_talk_adapter_today)); }
                else
                { holder.dateText.setText(ImCalendarUtil.getFormatDateWeek(dataTime)); }
            }
        }

        // 設置超連結
        Linkify.addLinks(ss, Linkify.ALL);

        // 訊息
        holder.messageText.setText(ss);

        // 發送時間
        String hhMM = ImCalendarUtil.getFormatHHMM(msgEntity.DataTime);
        // The time label is derived from the untrimmed DataTime, even when it is empty.
        holder.sendTimeText.setText(hhMM);
    }

    private void bindHtmlMessage(HtmlMessageViewHolder holder, int position)
    {
        ImMsgEntity msgEntity = messages.get(position);
        // The page load starts here, and the holder's WebViewClient shows the progress bar until
        // the page finishes.
        loadHtml(holder.webView, msgEntity.Content);

        // 日期
        if (TextUtils.isEmpty(msgEntity.DataTime))
        {
            holder.dateLayout.setVisibility(View.GONE);
            holder.dateText.setText("");
        }
        else
        {
            // Same recycled-row reset and date-header rule as in bindTextMessage.
            holder.dateLayout.setVisibility(View.GONE);
            String localDate = ImCalendarUtil.getLocalDate();
            String dataTime = msgEntity.DataTime.trim();
            String headerDate = getDateHeader(localDate, dataTime, position);
            if (!TextUtils.isEmpty(headerDate))
            {
                holder.dateLayout.setVisibility(View.VISIBLE);
                if (headerDate.equals(localDate))
                { holder.dateText.setText(activity.getResources().getString(R.string.mbkapp_string_im_message_talk_adapter_today)); }
                else
                { holder.dateText.setText(ImCalendarUtil.getFormatDateWeek(dataTime)); }
            }
        }

        // 發送時間
        String hhMM = ImCalendarUtil.getFormatHHMM(msgEntity.DataTime);
        holder.sendTimeText.setText(hhMM);
    }

    /**
     * Returns the message's date prefix when a header is needed, otherwise an empty string. The
     * prefix is the timestamp cut to localDate's length: if localDate has 10 characters, only the
     * first 10 characters of each timestamp are compared. A row gets a header at position 0, or
     * when its prefix differs from the previous message's. Both timestamps must be at least as
     * long as localDate, or substring throws.
     */
    private String getDateHeader(String localDate, String messageDate, int position)
    {
        if(!TextUtils.isEmpty(messageDate))
        {
            messageDate = messageDate.substring(0, localDate.length());
            if(position > 0 && messages.size() > position)
            {
                String preDateTime = "";
                // A previous message with an empty DataTime leaves preDateTime empty, and the
                // current row then gets no header.
                if(!TextUtils.isEmpty(messages.get(position - 1).DataTime))
                {
                    preDateTime = messages.get(position - 1).DataTime.trim();
                }

                if(!TextUtils.isEmpty(preDateTime))
                {
                    preDateTime = preDateTime.substring(0, localDate.length());
                    if(!preDateTime.equals(messageDate))
                    { return messageDate; }
                }
            }
            else if(position == 0)
            { return messageDate; }
        }
        return "";
    }

    /**
     * The phone value only decides whether an avatar is returned at all; the image is always the
     * single one in usersInfo, and it is empty when usersInfo is null.
     */
    private String getAvatarBase64(String accsayPhoneUnt)
    {
        if(!TextUtils.isEmpty(accsayPhoneUnt))
        {
            if(usersInfo != null)
            { return usersInfo.ImgBase64; }
        }
        return "";
    }

    /**
     *
     * @param webView
     * @param htmlText
     * 載入HTML.
     */
    private void loadHtml(WebView webView, String htmlText)
    {
        // Empty content or a null WebView skips the load, so the WebView keeps whatever page it
        // last showed.
        if(!TextUtils.isEmpty(htmlText) && webView != null)
        {
            //包上HTML並清除預設邊框與邊距.
            htmlText = "<html><body>"+ htmlText + "</body></html>" +
                    "<style>*,body,html,div,p,img{border:0;margin:0;padding:0;} </style>";
            try
            {
                // The asset base URL lets relative references in the message resolve against the
                // app's bundled assets.
                webView.loadDataWithBaseURL("file:///android_asset/", htmlText, "text/html","utf-8", null);
                JSHookAop.loadDataWithBaseURL(webView, "file:///android_asset/", htmlText, "text/html", "utf-8", null);
                webView.requestFocus();
            }
            catch (Exception e)
            { DebugLog.logException("RDLog", e); }
        }
    }

}
