/*
 * Builds a full-width popup, with height taken from its content, that shows one NotifyItem as a
 * title, an optional subtitle and content on a background chosen by the item's status. The
 * constructor stores the item, listener and offsets, inflates the layout and wires a click on the
 * container. It then scales the text and fills the views through bindItem(). The popup does not
 * take focus. A click on the card reports the item to the listener and dismisses the popup.
 */
package app.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.ui.component.NotifyItem;

public class NotifyPopup extends PopupWindow {

    private LinearLayout container = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private TextView contentView = null;
    private int offsetX = 0;
    private int offsetY = 0;
    private NotifyItem notifyItem = null;
    private NotifyItemClickListener listener = null;
    public interface NotifyItemClickListener {
        void onNotifyClick(NotifyItem item);
    }
    /**
     * Implemented by callers of NotifyPopupManager.show(); the manager calls it when a notice's
     * display time runs out.
     */
    public interface NotifyTimeoutListener {
        void onNotifyTimeout(NotifyItem item);
    }

    public NotifyPopup(Context context, NotifyItem notifyItem, NotifyItemClickListener listener, int offsetX, int offsetY) {
        // MATCH_PARENT and WRAP_CONTENT are the window width and height: full width, with the
        // height taken from the inflated content.
        super(WindowManager.LayoutParams.MATCH_PARENT , WindowManager.LayoutParams.WRAP_CONTENT);
        this.notifyItem = notifyItem;
        this.listener = listener;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        view = inflater.inflate(R.layout.notifyPopup, null);
        container = (LinearLayout)view.findViewById(R.id.notifyContainer);
        titleView = (TextView)view.findViewById(R.id.notifyTitle);
        subtitleView = (TextView)view.findViewById(R.id.notifySubtitle);
        contentView = (TextView)view.findViewById(R.id.notifyContent);

        container.setOnClickListener(clickListener);
        // 设置弹出窗体的布局
        this.setContentView(view);
        this.setFocusable(false);
        this.setOutsideTouchable(false);
        this.setAnimationStyle(R.style.notifyPopupAnimation);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popupBackground));
        applyTextSize(context);
        bindItem();
    }
    /**
     * Dismisses only when a listener exists; with no listener, a tap leaves the popup open.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (listener != null) {
                listener.onNotifyClick(notifyItem);
                dismiss();
            }
        }
    };
    /**
     * Scales all three text views through ScreenAdapter from the same base size, 12.
     */
    public void applyTextSize(Context context){
        ScreenAdapter adapter = ScreenAdapter.getInstance(context);
        adapter.adaptTextViewText(12, titleView);
        adapter.adaptTextViewText(12, subtitleView);
        adapter.adaptTextViewText(12, contentView);
    }

    public void bindItem(){
        // A null item leaves the inflated layout's own text and background unchanged.
        if(this.notifyItem != null){
            // Statuses 0, 1 and 2 each get their own background; any other value, negatives
            // included, gets the default one.
            if(this.notifyItem.m_nStatus == 0) {
                container.setBackgroundResource(R.drawable.notifyStatus0Background);
            } else if(this.notifyItem.m_nStatus == 1){
                container.setBackgroundResource(R.drawable.notifyStatus1Background);
            } else if(this.notifyItem.m_nStatus == 2){
                container.setBackgroundResource(R.drawable.notifyStatus2Background);
            } else {
                container.setBackgroundResource(R.drawable.notifyDefaultBackground);
            }
            titleView.setText(this.notifyItem.m_strTitle);
            // True when the subtitle is null or empty. The subtitle row is then removed from
            // layout and the content is given two lines in its place.
            if (this.notifyItem.m_strSubTitle == null
                || this.notifyItem.m_strSubTitle != null
                && this.notifyItem.m_strSubTitle.length() <= 0
            ) {
                this.subtitleView.setVisibility(View.GONE);
                this.contentView.setSingleLine(false);
                this.contentView.setLines(2);
            } else {
                // With a subtitle the content stays multi-line, but no fixed line count is set
                // here.
                this.subtitleView.setVisibility(View.VISIBLE);
                this.subtitleView.setText(this.notifyItem.m_strSubTitle);
                this.contentView.setSingleLine(false);
            }
            contentView.setText(this.notifyItem.m_strContent);
        }
    }
}
