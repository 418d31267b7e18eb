/*
 * Shows a flag icon plus a whole-number value and a percent label for one quote field, in a view
 * whose base class MBkUIView drives setup through the overridden hooks. The constructor calls
 * init(). From there initViews looks up the three child views and setTextSizeAndLayoutParams
 * scales them. flagStatus, set through setFlagStatus, gates setWindTomorrow: at 0 the flag shows
 * its off icon and both labels are hidden, and otherwise field 144 of the quote picks one of four
 * direction icons or the no-data icon. setText is a separate path that writes the value label
 * directly.
 */
package melreRen.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIView;

public class AfterWindFlagView extends MBkUIView {

    private ImageView flagImage = null;
    private TextView valueText  = null;
    private TextView percentText = null;
    /**
     * 0 means off for setWindTomorrow, and any other value lets it show data. The field starts at
     * 0, so the flag shows off until setFlagStatus receives a non-zero value.
     */
    private int flagStatus = 0;


    public AfterWindFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public int getFlagStatusSubs()
    {
        return flagStatus;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.afterWindFlagView;
    }

    @Override
    protected void setTextSizeAndLayoutParams(ScreenAdapter scaler) {
        // The scaler argument is not used here. A scaled adapter is fetched from the context
        // instead, and it resizes the layout container, the image and both labels.
        ScreenAdapter adaptor = ScaledScreenAdapter.getScaledInstance(getContext());
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.afterWindFlagLayout);
        adaptor.adaptView(layout);
        adaptor.adaptView(flagImage);
        adaptor.adaptTextView(valueText);
        adaptor.adaptTextView(percentText);
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        flagImage = (ImageView) findViewById(R.id.afterWindFlagImage);
        valueText = (TextView) findViewById(R.id.afterWindValueText);
        percentText = (TextView) findViewById(R.id.afterWindPercentText);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    public void setFlagStatus(int status)
    {
        this.flagStatus = status;
    }

    public void setImageResource(int id)
    {
        if (null == flagImage)
            return;
        flagImage.setImageResource(id);
    }

    public void setText(String str)
    {
        // Returns early if initViews has not run yet. The percent label is hidden first and shown
        // again only for a non-null string other than "-", so "-" and null both leave it hidden,
        // and null also clears the value text.
        if (null == valueText)
            return;

        percentText.setVisibility(View.GONE);
        if (null != str)
        {
            valueText.setText(str);
            if (false == str.equals("-"))
                percentText.setVisibility(View.VISIBLE);
        }
        else
        {
            valueText.setText("");
        }
    }

    /**
     * Any exception thrown while reading the quote, such as from a null quote once flagStatus is
     * non-zero, lands in the catch branch, which shows "-" with the no-data icon. At status 0 the
     * quote is not read at all.
     */
    public void setWindTomorrow(SymbolQuote uiSymbolQuote)
    {

        try
        {
            if (flagStatus == 0)
            {
                flagImage.setImageResource(R.drawable.windFlagOff);
                valueText.setVisibility(GONE);
                percentText.setVisibility(GONE);

                return;
            }
            // Both labels are made visible again because the off branch above hides them.
            valueText.setVisibility(VISIBLE);
            percentText.setVisibility(VISIBLE);

            // A null text for field 145 counts as no data even if field 144 holds a number, and
            // the percent label stays visible next to the "-".
            if (null == uiSymbolQuote.getText(145))
            {
                valueText.setText("-");
                flagImage.setImageResource(R.drawable.windFlagNoData);
                return;
            }
            double price =  uiSymbolQuote.getRoundedValue(144);

            // BigDecimal(double) keeps the exact binary value, and HALF_UP at scale 0 turns it
            // into a whole number. For example, 12.5 becomes 13 and -52.5 becomes -53, which abs()
            // below shows as 53. The range tests use the unrounded price, so 49.6 shows "50" with
            // the plain up icon.
            BigDecimal dMatchTotalVolume = new BigDecimal(price);
            dMatchTotalVolume = dMatchTotalVolume.setScale(0, RoundingMode.HALF_UP);

            // The strong range is tested before the plain "> 0" test, which would also match it. A
            // value like 59.5 falls outside 50..59 and gets the plain up icon. A price of exactly
            // 0 shows "-" with the no-data icon.
            if (price >= 50  && price <= 59) {
                flagImage.setImageResource(R.drawable.windFlagUpStrong);

                valueText.setText(dMatchTotalVolume.toString());
            }
            else if (price > 0)
            {
                flagImage.setImageResource(R.drawable.windFlagUp);

                valueText.setText(dMatchTotalVolume.toString());
            }
            else if (price >= -59 && price <= -50)
            {
                flagImage.setImageResource(R.drawable.windFlagDownStrong);

                valueText.setText(dMatchTotalVolume.abs().toString());
            }
            else if (price < 0)
            {
                flagImage.setImageResource(R.drawable.windFlagDown);

                valueText.setText(dMatchTotalVolume.abs().toString());
            }
            else
            {
                valueText.setText("-");
                flagImage.setImageResource(R.drawable.windFlagNoData);
            }
        }
        catch (Exception e)
        {
            // Falls back to the same display as the zero-price branch above.
            valueText.setText("-");
            flagImage.setImageResource(R.drawable.windFlagNoData);
        }
    }

    @Override
    protected void onConnected() {

    }

    @Override
    protected void onLoggedIn() {

    }

    @Override
    protected void onLoginReset() {

    }
}
