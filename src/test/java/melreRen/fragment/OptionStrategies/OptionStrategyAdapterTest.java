package melreRen.fragment.OptionStrategies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.LinearLayout;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum;
import melreRen.ui.component.BuySellButtonSet;
import options.OptionLeg;

/** A strategy table's row of buy/sell buttons, one per contract of the data source. */
@RunWith(RobolectricTestRunner.class)
public class OptionStrategyAdapterTest {

    private int buttonCount = 2;

    private final OptionStrategyAdapter.StrategyDataSource source = new OptionStrategyAdapter.StrategyDataSource() {
        public int getRowCount() { return 1; }
        public int getButtonCount() { return buttonCount; }
        public String getRowTitle(int row) { return "17400"; }
        public HashMap<String, ArrayList<OptionLeg>> getGroupedOrders(int type) { return new HashMap<>(); }
        public ArrayList<OptionLeg> getOrders() { return new ArrayList<>(); }
        public int getStrategyMode() { return 2; }
        public MBkOptionDoubleToolTypeEnum getOptionType() { return null; }
    };

    /** A third contract: the row's buttons are built anew, three of them, each the one on the row. */
    @Test
    public void rowFollowsAChangedButtonCount() {
        OptionStrategyAdapter adapter = new OptionStrategyAdapter(RuntimeEnvironment.getApplication(), 1, source, null);
        OptionStrategyAdapter.ButtonRowHolder holder = adapter.onCreateViewHolder(null, 0);
        LinearLayout row = (LinearLayout) holder.itemView;
        holder.getButtonAt(0);
        buttonCount = 3;
        BuySellButtonSet first = holder.getButtonAt(0);
        assertEquals(3, row.getChildCount());
        assertSame(row.getChildAt(0), first);
        assertSame(first, holder.getButtonAt(0));
    }

    /** A button whose sell the user checked, set to buy: buy ends up checked, sell cleared. */
    @Test
    public void buttonSetToBuyAfterSellWasCheckedChecksBuy() {
        OptionStrategyAdapter adapter = new OptionStrategyAdapter(RuntimeEnvironment.getApplication(), 1, source, null);
        BuySellButtonSet button = adapter.onCreateViewHolder(null, 0).getButtonAt(0);
        button.setShowMode(0);
        button.findViewById(R.id.sellCheckBox).performClick();
        button.setCheckStatus(1);
        assertEquals(1, button.getCheckedStatus());
    }
}
