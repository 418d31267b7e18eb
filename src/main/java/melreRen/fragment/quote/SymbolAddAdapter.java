/*
 * Shows the symbols offered for adding to a group as a RecyclerView list with one check icon per
 * row. ListAdapter diffs rows through diffCallback, and each holder is scaled once through
 * ScreenAdapter when it is created. bind lays out and colours each row by its service id. A row
 * tap flips the check flag on the matching item in getCurrentList, but only when the item is
 * already checked or the SymbolLimitChecker says the group still has room; otherwise a toast is
 * shown. The check state therefore lives in the item objects the hosting fragment submitted.
 */
package melreRen.fragment.quote;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.colors.SymbolColors;
import com.midero.wellaBex.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import layout.ScreenAdapter;

import java.util.List;

public class SymbolAddAdapter extends ListAdapter<SymbolAddFragment.CheckableSymbol, SymbolAddAdapter.SymbolViewHolder> {

    private Activity activity;
    private List<SymbolAddFragment.CheckableSymbol> items = null;
    /**
     * Asked on every tap that would add a check; the fragment passes itself, so the answer follows
     * the group currently chosen in its spinner.
     */
    private SymbolLimitChecker listener;

    public SymbolAddAdapter(Activity activity, SymbolLimitChecker listener) {
        super(diffCallback);
        this.activity = activity;
        this.listener = listener; // 初始化監聽器
    }

    /**
     * 以商品代號判斷是否為同一項目，以名稱與勾選狀態判斷內容是否相同
     * return true：相同，不應該更新
     *
     * return false：不同，需要更新
     */
    public static final DiffUtil.ItemCallback<SymbolAddFragment.CheckableSymbol> diffCallback = new DiffUtil.ItemCallback<SymbolAddFragment.CheckableSymbol>() {
        @Override
        public boolean areContentsTheSame(SymbolAddFragment.CheckableSymbol oldItem, SymbolAddFragment.CheckableSymbol newItem) {
            // Only the name and check flag are compared, because identity is settled by
            // areItemsTheSame. A name filled in later or a changed check therefore rebinds just
            // that row.
            return oldItem.symbolName.equals(newItem.symbolName) && oldItem.checked == newItem.checked;
        }

        @Override
        public boolean areItemsTheSame(SymbolAddFragment.CheckableSymbol oldItem, SymbolAddFragment.CheckableSymbol newItem) {
            return oldItem.symbolId.equals(newItem.symbolId);
        }

    };

    @Override
    public SymbolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_symbol_add, parent, false);
        SymbolViewHolder symbolViewHolder = new SymbolViewHolder(view);
        // Skin scaling is done once per holder rather than per bind, since recycled holders keep
        // their views.
        symbolViewHolder.applySkin(view);
        return symbolViewHolder;
    }

    @Override
    public void onBindViewHolder(SymbolViewHolder holder, int position) {
        SymbolAddFragment.CheckableSymbol item = getItem(position);
        // The click listener reads the holder's current position, so the row stays right when the
        // list moves without a rebind.
        holder.bind(item, position);
    }

    public class SymbolViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rowLayout;
        private TextView nameView;
        private TextView codeView;
        private ImageView checkIcon;

        public SymbolViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.row_layout);
            nameView = itemView.findViewById(R.id.symbol_name);
            codeView = itemView.findViewById(R.id.symbol_code);
            checkIcon = itemView.findViewById(R.id.check_icon);
        }

        /**
         * Gravity and colours are reset first because holders are recycled and the service-id
         * branches below change them. Without the reset, a reused row could keep the cyan or
         * pale-gray styling of a previous row.
         */
        public void bind(SymbolAddFragment.CheckableSymbol item, int position) {
            nameView.setText(item.symbolName);

            // An id of "ABC" is shown as "(ABC)".
            codeView.setText("(" + item.symbolId + ")");
            checkIcon.setSelected(item.checked); // 保持當前選中狀態
            nameView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            codeView.setGravity(Gravity.LEFT | Gravity.TOP);
            nameView.setTextColor(SymbolColors.colorLightGray);
            codeView.setTextColor(SymbolColors.colorLightGray);

            // The check test reads the item captured at this bind, but the write goes through
            // getAdapterPosition into the current list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // 判斷是否允許更改勾選狀態
                    if (item.checked || listener.isMaxReached() == false) {
                        // 更新勾選狀態
                        checkIcon.setSelected(!checkIcon.isSelected());
                        // The icon is toggled first and the model copies the icon's state. The
                        // flag is written onto the list item itself instead of submitting a new
                        // list, so the fragment's checkedItems, which holds the same objects, sees
                        // the change.
                        getCurrentList().get(getAdapterPosition()).checked = checkIcon.isSelected(); // 更新資料項目狀態
                    } else {
                        // 顯示提示訊息
                        Toast.makeText(activity, "已達該群組可新增之商品數量上限！", Toast.LENGTH_SHORT).show();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // For services 16 and 122, an id starting with "#" hides the code line and centres the
            // name vertically; service 122 also turns both texts cyan.
            if (16 == item.serviceId || 122 == item.serviceId) {
                if (item.symbolId.startsWith("#")) {
                    codeView.setVisibility(View.GONE);
                    nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    codeView.setVisibility(View.VISIBLE);
                }
                if (122 == item.serviceId) {
                    codeView.setTextColor(SymbolColors.colorCyan);
                    nameView.setTextColor(SymbolColors.colorCyan);
                }
            } else if (1 == item.serviceId || 109 == item.serviceId || 106 == item.serviceId
                    || 8 == item.serviceId || 14 == item.serviceId) {
                codeView.setVisibility(View.GONE);
                nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            }else if (21 == item.serviceId) {
                if (item.symbolId.startsWith("#")) {
                    codeView.setVisibility(View.GONE);
                    nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    codeView.setVisibility(View.VISIBLE);
                }
            }else if (22 == item.serviceId  ) {
                codeView.setVisibility(View.VISIBLE);
                codeView.setTextColor(SymbolColors.colorPaleGray);
                nameView.setTextColor(SymbolColors.colorPaleGray);
            }else  {
                codeView.setVisibility(View.VISIBLE);
            }
        }

        // adapt UI to skin
        public void applySkin(View parent) {
            // Sizes come from the ScreenAdapter singleton for the hosting activity and are applied
            // to the four views found in the constructor.
            ScreenAdapter adapter = ScreenAdapter.getInstance(activity);
            adapter.adaptView(rowLayout);
            adapter.adaptTextView(nameView);
            adapter.adaptTextView(codeView);
            adapter.adaptView(checkIcon);
        }
    }

    /**
     * Implemented by SymbolAddFragment, which counts the new checks against the selected group's
     * capacity.
     */
    interface SymbolLimitChecker {
        /** 當前群組的畫面項目數是否已達上限 */
        boolean isMaxReached();
    }
}
