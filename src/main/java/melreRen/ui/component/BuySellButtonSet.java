/*
 * Two check boxes act as a buy/sell selector whose behaviour depends on showMode. In mode 0,
 * onCheckedChanged keeps them mutually exclusive: checking one clears and disables the other, and
 * unchecking it enables the other again. setShowMode modes 1 to 3 lock one or both boxes, and in
 * mode 1 getCheckedStatus reports 0 whatever is checked. Clicks go separately through onClick to
 * the registered OnBuySellRadioSetListener. Both handlers also pass the view to the Sensors Data
 * tracking helper.
 */
package melreRen.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

public class BuySellButtonSet extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CheckBox buyCheckBox = null;
    private CheckBox sellCheckBox = null;
    /**
     * 0 leaves both boxes usable and exclusive, 1 disables both, 2 enables only buy and 3 enables
     * only sell. Any other value enables both like 0 but without the exclusion in
     * onCheckedChanged.
     */
    private int showMode = 0;
    private OnBuySellRadioSetListener radioSetListener = null;

    public BuySellButtonSet(Context context) {
        super(context);
        initViews();
    }

    // ------------------------------------------------------ private methods --------------------------------------------------

    private void initViews() {
        inflate(getContext(), R.layout.buySellButtonSet, this);

        sellCheckBox = (CheckBox) findViewById(R.id.sellCheckBox);
        buyCheckBox = (CheckBox) findViewById(R.id.buyCheckBox);

        // Each box gets both listeners: the checked-change one enforces exclusion and the click
        // one notifies the outside listener.
        sellCheckBox.setOnCheckedChangeListener(this);
        sellCheckBox.setOnClickListener(this);

        buyCheckBox.setOnClickListener(this);
        buyCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Buy is tested first, so it wins if both boxes are checked, which can only happen in a mode
     * outside 0 to 3.
     */
    public int getCheckedStatus() {
        if (1 == showMode)
            return 0;

        //   0: None 1:Buy 2:Sell
        if (true == buyCheckBox.isChecked()) {
            return 1;
        } else if (true == sellCheckBox.isChecked()) {
            return 2;
        }
        return 0;
    }

    public int getShowMode() {
        return showMode;
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        boolean isBuy = (buttonView.getId() == buyCheckBox.getId());

        if (showMode == 0) {
            if (isBuy) {
                if (true == isChecked) {
                    sellCheckBox.setChecked(!isChecked);
                }
                // The other box's enabled state follows this box's new state, so it stays locked
                // exactly while this one is checked.
                sellCheckBox.setEnabled(!isChecked);
            } else {
                if (true == isChecked) {
                    buyCheckBox.setChecked(!isChecked);
                }
                buyCheckBox.setEnabled(!isChecked);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Any view other than the buy box, in practice the sell box, is reported as not buy. A
        // CompoundButton toggles before its click listener runs, so by this point onCheckedChanged
        // has already updated the boxes. The listener is told on every click, including one that
        // unchecks a box.
        boolean isBuy = v.getId() == buyCheckBox.getId();

        if (radioSetListener != null) {
            radioSetListener.onSelectionChanged(this, isBuy);
        }


        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 1 means buy, 2 means sell, and anything else clears both. The other box is cleared first, so
     * mode 0's exclusion enables the asked one again. Disabled boxes are left untouched, so the
     * result can differ from the request.
     */
    public void setCheckStatus(int status) {
        if (1 == status) {
            if (true == sellCheckBox.isEnabled())
                sellCheckBox.setChecked(false);
            if (true == buyCheckBox.isEnabled())
                buyCheckBox.setChecked(true);
        } else if (2 == status) {
            if (true == buyCheckBox.isEnabled())
                buyCheckBox.setChecked(false);
            if (true == sellCheckBox.isEnabled())
                sellCheckBox.setChecked(true);
        } else {
            if (true == sellCheckBox.isEnabled())
                sellCheckBox.setChecked(false);
            if (true == buyCheckBox.isEnabled())
                buyCheckBox.setChecked(false);
        }

    }

    public void setOnBuySellRadioSetListener(OnBuySellRadioSetListener listener) {
        this.radioSetListener = listener;
    }

    public void setShowMode(int mode) {
        // showMode is set before the boxes are unchecked, so onCheckedChanged already sees the new
        // mode. Any re-enabling it does in mode 0 is overwritten by the switch, which sets the
        // final enabled states.
        showMode = mode;
        buyCheckBox.setChecked(false);
        sellCheckBox.setChecked(false);
        switch (mode) {
            case 1:
                buyCheckBox.setEnabled(false);
                sellCheckBox.setEnabled(false);
                break;

            case 2:
                buyCheckBox.setEnabled(true);
                sellCheckBox.setEnabled(false);
                break;

            case 3:
                buyCheckBox.setEnabled(false);
                sellCheckBox.setEnabled(true);
                break;

            default:
                buyCheckBox.setEnabled(true);
                sellCheckBox.setEnabled(true);
        }
    }

    public interface OnBuySellRadioSetListener {

        public void onSelectionChanged(BuySellButtonSet selectSet, boolean indexBuy);
    }
}
