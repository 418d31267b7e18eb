/*
 * Shows a purchase-direction list in a RecyclerView built from one flat list of strings read in
 * pairs. Each pair fills a summary row with a title and its content, and one final row shows the
 * subscription description and two policy links. getItemCount and getItemViewType both derive from
 * half the list size, so summary rows take the first positions and the subscribe row is always
 * last. The description is set separately through setDescription, and link taps are passed to the
 * SelectionListener given at construction.
 */
package wellaBex.activity.PurchaseDirection;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.AppSettings;
import app.support.ServerUrls;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

    //繼承ListAdapter，允許使用DiffUtil來更新UI，提供更有效率的部分更新
public class PurchaseDirectionAdapter extends ListAdapter<String, RecyclerView.ViewHolder> {
    /**
     * Used by both holder types for screen scaling, for the indent width and for the dev-mode
     * lookup when a link is tapped.
     */
    private Context context;
    private String description;//描述文本
    /**
     * Receives the URL picked by a tapped link in the subscribe row; it is called without a null
     * check, so it must be non-null before any link can be clicked.
     */
    private SelectionListener listener;//處理item選擇事件

    interface SelectionListener {//方便外部activity 或 fragment 傳入一個實作此介面的 callback，做對應動作處理
        void onItemSelected(String content);
    }

    /**
     * Both callbacks compare by string equality, so two equal strings count as the same item, and
     * an edited title or content counts as one item removed and another inserted.
     */
    public static final DiffUtil.ItemCallback<String> DIFF_CALLBACK = new DiffUtil.ItemCallback<String>() {//確保列表更新能高效運作
        @Override
        public boolean areContentsTheSame(String old, String aNew) {
            return old.equals(aNew);
        }
        @Override
        public boolean areItemsTheSame(String old, String aNew) {
            return old.equals(aNew);
        }
    };

    public PurchaseDirectionAdapter(Context context, SelectionListener listener) {//建構子
        super(DIFF_CALLBACK);///使用 DIFF_CALLBACK 來優化資料更新，只有有變化的 item 才會重新 bind
        this.context = context;
        this.listener = listener;
    }

    @Override //連結方向總結ViewHolder
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast follows getItemViewType, which only produces 0 for summary rows and 1 for the
        // final row, so each holder matches the layout built for that type in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case 0:
                ((SummaryViewHolder) holder).bind(position);
                break;
            case 1:
                ((SubscribeViewHolder) holder).bind(position);
                break;
        }
    }

    //連結xml
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View subscribeRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mbkui_layout_activity_purchase_direction_summary, parent, false);

                return new SummaryViewHolder(subscribeRow);
            case 1:
                subscribeRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mbkui_layout_activity_purchase_subscribe_direction, parent, false);

                return new SubscribeViewHolder(subscribeRow);
        }

        return null;
    }

    /**
     * Only stores the text and notifies nothing, so the subscribe row shows a new description only
     * the next time that row is bound.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Example: six strings give 6/2+1 = 4 rows, three summaries plus the subscribe row at position
     * 3; five strings give 2+1 rows and the fifth string is never shown; an empty list still
     * yields the single subscribe row.
     */
    @Override
    public int getItemCount() {
        // 每兩筆字串組成一行，最後一行為訂閱說明
        return getCurrentList().size()/2+1;
    }

    @Override
    public int getItemViewType(int position) {
        // count is the number of summary rows; with four strings it is 2, so positions 0 and 1 get
        // type 0 and position 2, the last row, gets type 1.
        int count = getCurrentList().size()/2;
        int type;
        if (position < count)
            type = 0;
        else
            type = 1;
        return type;
    }

    /**
     * 方向總結
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder {//表示 RecyclerView 中的單個 item，顯示資料標題與內容
        TextView titleView;
        TextView contentView;

        public SummaryViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_summary_title);
            contentView = (TextView) v.findViewById(R.id.tv_summary_content);

            // Scaling is applied once, when the holder is created; later binds only change the
            // text.
            ScreenAdapter activityHelper = ScaledScreenAdapter.getScaledInstance(context); //動態尺寸調整（UI scaling）
            activityHelper.adaptView(v.findViewById(R.id.root));
            activityHelper.adaptView(v.findViewById(R.id.iv_done));
            activityHelper.adaptTextView(titleView);
            activityHelper.adaptTextView(contentView);
        }

        public void bind(int position) {//繫結資料到 View  position 決定顯示哪一項資料
            // Turns the row index into the index of its title, so row 2 reads items 4 and 5;
            // getItemViewType gives type 0 only to rows whose two indices both exist.
            position *= 2;//每一行對應兩筆字串：標題與內容

            String title = PurchaseDirectionAdapter.this.getItem(position);
            String content = PurchaseDirectionAdapter.this.getItem(position + 1);//兩個兩個配對（奇數代表內容）

            titleView.setText(title);//設定到 UI 上
            contentView.setText(content);
        }
    }

    /**
     * Subscribe Button
     */
    public class SubscribeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView descView;
        TextView termsView;
        TextView privacyView;

        public SubscribeViewHolder(View v) {
            super(v);
            descView = (TextView) v.findViewById(R.id.tv_des);
            // 會員條款
            termsView = (TextView) v.findViewById(R.id.tv_terms);
            // 隱私政策
            privacyView = (TextView) v.findViewById(R.id.tv_privacy_policy);

            ScreenAdapter activityHelper = ScaledScreenAdapter.getScaledInstance(context);
            activityHelper.adaptView(v.findViewById(R.id.root));
            activityHelper.adaptTextView((TextView) v.findViewById(R.id.tv_des_title));
            activityHelper.adaptTextView(descView);
            activityHelper.adaptView(v.findViewById(R.id.ll_policy));
            activityHelper.adaptTextView(termsView);
            activityHelper.adaptTextView(privacyView);

            termsView.setOnClickListener(this);//監聽器
            privacyView.setOnClickListener(this);

            // Sets each link's paint flags to the underline flag so the two link texts draw
            // underlined.
            termsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        public void bind(int position) {//將文字說明顯示到 descView 上
            SpannableString ss = new SpannableString(description);
            // The first line starts at the margin, and every wrapped line after it is indented by
            // 12 units scaled to the screen width; the span covers the whole text.
            LeadingMarginSpan span = new LeadingMarginSpan.Standard(0, ScreenAdapter.getInstance(context).scaleX(12.0));//縮排
            ss.setSpan(span, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            descView.setText(ss);//顯示在 descView
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {//點擊事件
            // Compares view ids to tell which link was tapped; the member-terms URL lookup
            // receives the inverse of dev mode. Click tracking runs after either branch, and also
            // for a tap that matches neither.
            if (v.getId() == termsView.getId()) {
                listener.onItemSelected(ServerUrls.getPrivacyUrl());
            } else if (v.getId() == privacyView.getId()) {
                listener.onItemSelected(ServerUrls.getMemberTermsPublicUrl(!AppSettings.getInstance2(context).isDevMode()));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }//#RecyclerView.ViewHolder (SubscribeViewHolder)
}
