/*
 * A card that wraps an inflated layout holding a TitleSpinner, a divider view and an arrow image,
 * and passes adapter, selection, text and padding calls on to the spinner. Construction reads four
 * styled attributes, inflates the layout, scales the divider, the arrow and the corner radius, and
 * then applies the attribute values through the same public setters callers can use later.
 * setEnabled and setTextAlignment go to the inner spinner rather than to the card itself.
 */
package melreRen.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import androidx.cardview.widget.CardView;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class CustomTitleSpinner extends CardView
{
    /**
     * Maps the divider-visibility attribute, an index from 0 to 2, to the View constants.
     * readStyleAttributes indexes this array directly, so the attribute must hold 0, 1 or 2.
     */
    private static final int[]  visibilityModes = { View.VISIBLE, View.INVISIBLE, View.GONE };

    private CardView            cardContainer   = null;
    private TitleSpinner        spinner         = null;
    private View                dividerView     = null;
    private ImageView           arrowImage      = null;

    /**
     * Defaults used when the XML leaves the matching attribute unset.
     */
    private int spinnerBackgroundRes = R.drawable.titleSpinnerBackground;
    private int arrowIconRes         = R.drawable.titleSpinnerArrow;
    private int dividerBackgroundRes = R.drawable.titleSpinnerDivider;
    private int dividerVisibility    = View.VISIBLE;

    public CustomTitleSpinner(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomTitleSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Attributes are read before initView because applyAttributes, called from it, pushes
        // these fields into the child views.
        readStyleAttributes(context, attrs);
        initView();
    }

    private void readStyleAttributes(Context context, AttributeSet attrs)
    {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleSpinner);
        spinnerBackgroundRes = array.getResourceId(R.styleable.CustomTitleSpinner_customTitleSpinnerBackground, spinnerBackgroundRes);
        arrowIconRes = array.getResourceId(R.styleable.CustomTitleSpinner_customTitleSpinnerArrowIcon, arrowIconRes);
        dividerBackgroundRes = array.getResourceId(R.styleable.CustomTitleSpinner_customTitleSpinnerDivBackground, dividerBackgroundRes);
        // The default passed here is View.VISIBLE, which is 0 and also index 0 of visibilityModes,
        // so an unset attribute still maps to VISIBLE.
        dividerVisibility = array.getInt(R.styleable.CustomTitleSpinner_customTitleSpinnerDivVisibility, dividerVisibility);
        dividerVisibility = visibilityModes[dividerVisibility];
        // recycle returns the TypedArray to the framework, so all reads have to come before it.
        array.recycle();
    }

    private void initView()
    {
        inflate(getContext(), R.layout.customTitleSpinner, this);

        cardContainer = (CardView) findViewById(R.id.titleSpinnerCard);

        spinner = (TitleSpinner) findViewById(R.id.titleSpinner);
        dividerView = findViewById(R.id.titleSpinnerDivider);
        arrowImage = (ImageView) findViewById(R.id.titleSpinnerArrow);

        applyCornerRadius();
        applyAttributes();
    }

    private void applyAttributes()
    {
        // Clears the outer card's own background so that only the inner views' drawables show.
        setBackgroundDrawable(null);
        setSpinnerBackground(spinnerBackgroundRes);
        setArrowIcon(arrowIconRes);
        setDivBackground(dividerBackgroundRes);
        setDivVisibility(dividerVisibility);
    }

    private void applyCornerRadius()
    {
        ScreenAdapter adaptor = ScaledScreenAdapter.getScaledInstance(getContext());
        adaptor.adaptView(dividerView);
        adaptor.adaptView(arrowImage);
        // getRadius() is this outer card's radius, for example from XML. It is scaled along Y and
        // set on the inner card looked up in initView.
        cardContainer.setRadius(adaptor.scaleY(getRadius()));
    }

    public SpinnerAdapter getAdapter()
    {
        return spinner.getAdapter();
    }

    public ArrayList<SpinnerItem> getAdapterData()
    {
        return spinner.getAdapterData();
    }

    public ImageView getArrowView()
    {
        return arrowImage;
    }

    public View getDivView()
    {
        return dividerView;
    }

    public int getFontSize()
    {
        return spinner.getTextSize();
    }

    public Object getSelectedItem()
    {
        return spinner.getSelectedItem();
    }

    public long getSelectedItemId()
    {
        return spinner.getSelectedItemId();
    }

    public int getSelectedItemPosition()
    {
        return spinner.getSelectedItemPosition();
    }

    public TitleSpinner getTitleSpinner()
    {
        return spinner;
    }

    public void setSelectionAnimated(int position, boolean animate)
    {
        spinner.setSelection(position, animate);
    }

    public void setInnerPadding(int left, int top, int right, int bottom)
    {
        spinner.setPadding(left, top, right, bottom);
    }

    public void setAdapter(SpinnerAdapter adapter)
    {
        spinner.setAdapter(adapter);
    }

    public void setAdapterData(ArrayList<SpinnerItem> adapterData)
    {
        spinner.setAdapterData(adapterData);
    }

    public void setAdapterData(String[] adapterData)
    {
        spinner.setAdapterData(adapterData);
    }

    public void setArrowIcon(int res)
    {
        arrowImage.setImageResource(res);
    }

    public void setDivBackground(int res)
    {
        dividerView.setBackgroundResource(res);
    }

    public void setDivVisibility(int visibility)
    {
        dividerView.setVisibility(visibility);
    }

    /**
     * Only the inner spinner is enabled or disabled. super.setEnabled is not called, so the card's
     * own enabled state stays as it was.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        spinner.setEnabled(enabled);
    }

    public void setFontSize(int size)
    {
        spinner.setTextSize(size);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
    {
        spinner.setOnItemSelectedListener(listener);
    }

    public void setSelection(int position)
    {
        spinner.setSelection(position);
    }

    public void setSpinnerBackground(int res)
    {
        spinner.setBackgroundRes(res);
    }

    /**
     * Like setEnabled, this applies alignment to the inner spinner only.
     */
    @Override
    public void setTextAlignment(int alignment)
    {
        spinner.setTextAlignment(alignment);
    }

    public void setTextColor(int color)
    {
        spinner.setTextColor(color);
    }

    public void setTextGravity(int gravity)
    {
        spinner.setTextGravity(gravity);
    }

}
