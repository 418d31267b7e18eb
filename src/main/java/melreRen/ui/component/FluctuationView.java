/*
 * Shows the change in one quote field as a coloured arrow and a number. updateFluctuation reads
 * the trend state and display text for the given field id from the SymbolQuote, picks the colour
 * and arrow from the state, strips arrow characters from the text and fits the font to the label
 * width. The constructor's init() call runs initViews, which finds the views, and this has to
 * happen before updateFluctuation is called.
 */
package melreRen.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import com.midero.wellaBex.R;

import ui.TextSizer;
import layout.ScreenAdapter;

import melreRen.base.MBkUIView;

public class FluctuationView
        extends MBkUIView
{
    private ImageView arrowImage = null;
    private TextView changeText = null;

    public FluctuationView(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fluctuationView;
    }

    @Override
    protected void setTextSizeAndLayoutParams(ScreenAdapter scaler) {
        scaler.adaptTextView(changeText);
        scaler.adaptView(arrowImage);
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        arrowImage = (ImageView) this.findViewById(R.id.fluctuationArrow);
        changeText = (TextView) this.findViewById(R.id.fluctuationText);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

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

    public void updateFluctuation(SymbolQuote symbolQuote,int id) {
        if(symbolQuote==null)
            return;

        // States 1 and 4 give green text with the up arrow, and 0 and 3 give red text with the
        // down arrow. Any other state keeps light gray text and hides the arrow while keeping its
        // space, since it is set INVISIBLE rather than GONE.
        int change = symbolQuote.getTrendState(id);
        int textColor = SymbolColors.colorLightGray;

        switch (change) {
            case 1:
            case 4:
                textColor = SymbolColors.colorBrightGreen;
                arrowImage.setVisibility(VISIBLE);
                arrowImage.setImageResource(R.drawable.fluctuationUp);
                break;
            case 0:
            case 3:
                textColor = SymbolColors.colorRed;
                arrowImage.setVisibility(VISIBLE);
                arrowImage.setImageResource(R.drawable.fluctuationDown);
                break;
            default:
                arrowImage.setVisibility(INVISIBLE);
                break;
        }

        changeText.setTextColor(textColor);
        // The arrow symbols are removed because the arrow image already shows the direction.
        String strText = symbolQuote.getDisplayText(id).replace("▲", "").replace("▼", "").trim();    // 去掉UP/DOWN ARROW
        changeText.setText(strText);

        int textWidth = changeText.getWidth();
        // Before the first layout getWidth() returns 0, so a width of 65 scaled along X is used
        // instead.
        if(textWidth==0) {
            textWidth = ScreenAdapter.getInstance(getContext()).scaleX(65.0);
        }
        TextSizer.fitTextSize(ScreenAdapter.getInstance(getContext()), changeText, textWidth, 13.0, 8.0);
    }
}
