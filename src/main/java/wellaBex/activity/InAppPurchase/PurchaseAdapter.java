/*
 * Shows a list of subscription products in a RecyclerView, with each row holding a title, price,
 * description and a button that is either a trial-purchase button or a "subscribed" marker.
 * PurchaseAdapter diffs submitted lists by SKU and builds one PurchaseViewHolder per row. Each
 * holder is scaled once when it is created and then rebound as rows scroll. Row clicks are passed
 * out through PurchaseActionListener, which carries only the SKU. The listener must be set before
 * the first click, because bind calls it without checking.
 */
package wellaBex.activity.InAppPurchase;

import wellaBex.activity.PurchaseDirection.PurchaseItem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.AppSettings;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.List;

public class PurchaseAdapter extends ListAdapter<PurchaseItem, PurchaseAdapter.PurchaseViewHolder> {
    //DiffUtil
    public static final DiffUtil.ItemCallback<PurchaseItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<PurchaseItem>() {
        @Override
        public boolean areContentsTheSame(PurchaseItem oldItem, PurchaseItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(PurchaseItem oldItem, PurchaseItem newItem) {
            return oldItem.getPurchaseSKU().equals(newItem.getPurchaseSKU());
        }
    };

    /**
     * Set by setListener; both click handlers installed in bind call it directly.
     */
    private PurchaseActionListener listener = null;
    private List<PurchaseItem> items = null;
    /**
     * Used for the scaled screen adapter and for the AppSettings lookup of expiry dates.
     */
    private Activity activity = null;

    public PurchaseAdapter(Activity ac) {
        super(DIFF_CALLBACK);
        activity = ac;
    }

    /**
     * Returns the list most recently submitted. Callers that change an item inside it must call
     * notifyItemChanged themselves, because no diff runs for in-place edits.
     */
    public List<PurchaseItem> getItems() {
        return getCurrentList();
    }

    @Override
    public void onBindViewHolder(PurchaseViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbkapp_layout_purchase_item, parent, false);
        PurchaseViewHolder purchaseViewHolder = new PurchaseViewHolder(view);
        // Scaling happens here, once per holder, so rebinding a recycled holder does not scale its
        // views again.
        purchaseViewHolder.setupAutoSize(view);
        return purchaseViewHolder;
    }

    public void setListener(PurchaseActionListener listener) {
        this.listener = listener;
    }

    interface PurchaseActionListener {
        void onPurchaseClick(String sku);

        void onDetailClick(String sku);
    }

    public class PurchaseViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView contentView = null;
        private TextView moneyView = null;
        private TextView detailView = null;
        private TextView monthlyView = null;
        private Button tryOutButton = null;
        private Button subscribedButton = null;
        private Button funcButton = null;

        private View rootView = null;
        private TextView subsView = null;
        private TextView nextPayView = null;

        public PurchaseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_purchase_title);
            contentView = itemView.findViewById(R.id.tv_purchase_content);
            moneyView = itemView.findViewById(R.id.tv_purchase_money);
            detailView = itemView.findViewById(R.id.tv_purchase_detail);
            monthlyView = itemView.findViewById(R.id.tv_twd_month);
            tryOutButton = itemView.findViewById(R.id.btn_try_out_30_day);
            subscribedButton = itemView.findViewById(R.id.btn_subbed);
            funcButton = itemView.findViewById(R.id.btn_func_description);

            rootView = itemView.findViewById(R.id.cl_purchase_item_root);
            subsView = itemView.findViewById(R.id.tv_SubsContent);
            nextPayView = itemView.findViewById(R.id.tv_NextPayContent);
        }

        /**
         * Fills the row from item and picks which button is visible from item.getSubscribed(). The
         * subscription and next-payment texts switch along with the buttons.
         */
        public void bind(PurchaseItem item) {
            titleView.setText(item.getPurchaseTitle());
            contentView.setText(item.getPurchaseContent());
            moneyView.setText(item.getPurchaseMoney());
            detailView.setText(item.getPurchaseDetail());
            // The listeners are replaced on every bind, so each click reports the SKU of the item
            // currently bound to this holder, not the one it was first created for.
            tryOutButton.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    listener.onPurchaseClick(item.getPurchaseSKU());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            funcButton.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    listener.onDetailClick(item.getPurchaseSKU());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Subscribed: the marker button replaces the trial button, and the next-payment text
            // shows the stored expiry date for this SKU.
            if (item.getSubscribed()) {
                subscribedButton.setVisibility(View.VISIBLE);
                tryOutButton.setVisibility(View.GONE);

                subsView.setText(R.string.mbkapp_string_wa_friend_function_describe_scribe);
                nextPayView.setText(AppSettings.getInstance(activity).getSubscriptionExpireDate(item.getPurchaseSKU()));
            } else {
                // Not subscribed: the trial button shows the item's subscribe label, and both
                // texts fall back to fixed string resources.
                tryOutButton.setVisibility(View.VISIBLE);
                tryOutButton.setText(item.getPurchaseSubScribeTxt());
                subscribedButton.setVisibility(View.GONE);

                subsView.setText(R.string.mbkapp_string_wa_friend_function_describe_no_scribe);
                nextPayView.setText(R.string.mbkapp_string_wa_friend_describe_pay_day_def);
            }
        }

        /**
         * The two title TextViews are not kept as fields, so they are looked up from root here and
         * are only scaled, never bound.
         */
        public void setupAutoSize(View root) {
            ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(activity);

            adapter.adaptTextView(titleView);
            adapter.adaptTextView(contentView);
            adapter.adaptTextView(moneyView);
            adapter.adaptTextView(detailView);
            adapter.adaptTextView(monthlyView);
            adapter.adaptButton(tryOutButton);
            adapter.adaptButton(subscribedButton);
            adapter.adaptButton(funcButton);

            adapter.adaptView(rootView);
            adapter.adaptTextView((TextView) root.findViewById(R.id.tv_SubsTitle));
            adapter.adaptTextView(subsView);
            adapter.adaptTextView((TextView) root.findViewById(R.id.tv_NextPayTitle));
            adapter.adaptTextView(nextPayView);

        }
    }
}
