/*
 * Shows three title and value pairs scaled through the shared screen adapter, and fills the values
 * from three whole-number percentages.
 */
package melreRen.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.midero.wellaBex.R;

import java.util.Locale;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class MainForcePositivity extends ConstraintLayout {

    protected TextView firstTitle;
    protected TextView secondTitle;
    protected TextView thirdTitle;
    protected TextView firstValue;
    protected TextView secondValue;
    protected TextView thirdValue;

    public MainForcePositivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainForcePositivity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void findViews() {
        firstTitle = (TextView) findViewById(R.id.positivity_first_title);
        secondTitle = (TextView) findViewById(R.id.positivity_second_title);
        thirdTitle = (TextView) findViewById(R.id.positivity_third_title);
        firstValue = (TextView) findViewById(R.id.positivity_first_value);
        secondValue = (TextView) findViewById(R.id.positivity_second_value);
        thirdValue = (TextView) findViewById(R.id.positivity_third_value);
    }

    /**
     * Inflation and lookup must run before applyStyles, which adapts the views found here.
     */
    protected void init() {
        inflate(getContext(), R.layout.main_force_positivity, this);
        findViews();
        applyStyles();
    }

    /**
     * Each value becomes a percentage string, so 45 gives "45%", and zero shows a dash instead of
     * "0%". The fixed locale keeps the number format from following the device's default locale.
     * Values are not clamped, so 150 shows "150%" and -3 shows "-3%".
     */
    public void setPercentages(int buy, int sell, int direct) {
        firstValue.setText(buy == 0 ? "-" : String.format(Locale.TAIWAN, "%d%%", buy));
        secondValue.setText(sell == 0 ? "-" : String.format(Locale.TAIWAN, "%d%%", sell));
        thirdValue.setText(direct == 0 ? "-" : String.format(Locale.TAIWAN, "%d%%", direct));
    }

    protected void applyStyles() {
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptTextView(firstTitle);
        adapter.adaptTextView(secondTitle);
        adapter.adaptTextView(thirdTitle);
        adapter.adaptTextView(firstValue);
        adapter.adaptTextView(secondValue);
        adapter.adaptTextView(thirdValue);
    }

}
