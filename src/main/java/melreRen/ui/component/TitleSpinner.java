/*
 * A spinner whose closed state can show a fixed title text instead of the selected item, with
 * scaled size and text, press/focus text colors, and an extra selection callback for re-selecting
 * the current index. Items arrive as a SpinnerItem list or a String array and are stored in items.
 * The inner SpinnerAdapter2 renders them, reading the spinner's textSize, text, textColor and
 * textGravity when it builds rows. initDimensions runs from both constructors and creates
 * sizeHelper, which setWidthByUnit depends on. In the layout editor sizeHelper stays null.
 */
package melreRen.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class TitleSpinner extends AppCompatSpinner {

    /**
     * Shared with SpinnerAdapter2, which reads it on every getCount/getView call. It is replaced
     * by either setAdapterData overload.
     */
    private ArrayList<SpinnerItem> items = null;
    /**
     * One adapter instance is kept. setAdapter is called again after each data change so the
     * spinner reloads its rows.
     */
    private SpinnerAdapter2 adapter = new SpinnerAdapter2();
    private Context context;
    private int widthPx = 0;
    private int heightPx = 0;
    private AdapterView.OnItemSelectedListener itemSelectedListener = null;
    private boolean clicked = false;
    /**
     * When null, the closed spinner shows the selected item's text. When set, this text replaces
     * it for every position.
     */
    private String text = null;
    private Integer textColor = null;
    private Integer textGravity = null;
    private ScreenAdapter sizeHelper = null;
    private int textSize = 30;

    public TitleSpinner(Context context) {
        super(context);
        this.context = context;
        initDimensions();
    }

    public TitleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDimensions();
    }

    /**
     * In the layout editor preview only the background is applied, so the dimensions stay 0 and
     * the text size stays 30.
     */
    private void initDimensions() {
        setBackgroundResource(R.drawable.TITLE_SPINNER_BACKGROUND);
        if (isInEditMode()) {
            return;
        }
        sizeHelper = ScaledScreenAdapter.getScaledInstance(context);
        // Converts design units to pixels for the current screen: a height of 45 units, a width of
        // 240 units and a 15-unit font.
        heightPx = sizeHelper.scaleY(45);
        widthPx = sizeHelper.scaleX(240);
        textSize = sizeHelper.scaleFontSize(15);
    }


    public ArrayList<SpinnerItem> getAdapterData() {
        return items;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setBackgroundRes(int resId) {
        if (resId > 0)
            setBackgroundResource(resId);
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        // Looks up the closed-spinner row's text view among the children. It is null until the
        // adapter has produced a row.
        TextView textView = (TextView) findViewById(R.id.SPINNER_TEXT);

        // Only focused-and-not-pressed gets the focused color. Every other combination gets the
        // normal color.
        if (hasFocus) {
            if (!isPressed()) {
                if (textView != null)
                    textView.setTextColor(context.getResources().getColorStateList(R.color.SPINNER_TEXT_FOCUSED));
            } else if (textView != null)
                textView.setTextColor(context.getResources().getColorStateList(R.drawable.SPINNER_TEXT_NORMAL));
        } else {
            if (isPressed()) {
                if (textView != null)
                    textView.setTextColor(context.getResources().getColorStateList(R.drawable.SPINNER_TEXT_NORMAL));
            } else if (textView != null)
                textView.setTextColor(context.getResources().getColorStateList(R.drawable.SPINNER_TEXT_NORMAL));
        }

        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TextView textView = (TextView) findViewById(R.id.SPINNER_TEXT);
        if (textView != null) {
            // Marks the text as pressed on ACTION_DOWN or while the spinner is already pressed, so
            // the text follows the spinner's press feedback before super handles the event.
            boolean press = event.getAction() == MotionEvent.ACTION_DOWN || isPressed();
            textView.setPressed(press);
        }

        return super.onTouchEvent(event);
    }


    @Override
    public boolean performClick() {
        clicked = true;
        return super.performClick();
    }


    public void setAdapterData(ArrayList<SpinnerItem> items) {
        this.items = items;
        setAdapter(adapter);
    }

    /**
     * Null entries are skipped but each item keeps its array index as its id. For example, {"a",
     * null, "c"} yields ids 0 and 2 at positions 0 and 1.
     */
    public void setAdapterData(String[] values) {
        items = new ArrayList<SpinnerItem>();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null)
                    items.add(new SpinnerItem(i, values[i]));
            }
        }
        setAdapter(adapter);
    }

    /**
     * This listener is separate from setOnItemSelectedListener. In this class it is only invoked
     * by setSelection when the requested index equals the current one.
     */
    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * AdapterView only reports changed selections, so a repeated index is reported here directly,
     * with null parent and view and an id of 0, before super runs.
     */
    @Override
    public void setSelection(int index) {
        if (null != itemSelectedListener) {
            // In case index == previous index
            if (index == getSelectedItemPosition())
                itemSelectedListener.onItemSelected(null, null, index, 0);
        }
        super.setSelection(index);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextGravity(int gravity) {
        textGravity = gravity;
    }

    /**
     * Scales the width from design units and reuses heightPx from initDimensions. New layout
     * params are created if the view has none yet, for example before it is added to a parent.
     */
    public void setWidthByUnit(int width) {
        if (width <= 0)
            return;
        widthPx = sizeHelper.scaleX(width);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(widthPx, heightPx);
        else {
            params.width = widthPx;
            params.height = heightPx;
        }
        setLayoutParams(params);
    }


    /**
     * Inner class, so it reads the enclosing spinner's items and styling fields at the moment each
     * row is built.
     */
    public class SpinnerAdapter2 extends BaseAdapter {
        /**
         * Overwritten on each call with the holder of the row being built or recycled.
         */
        ViewHolder viewHolder = null;
        ViewHolder dropDownHolder = null;

        private class ViewHolder {
            TextView textView;
        }

        @Override
        public int getCount() {
            if (items != null)
                return items.size();
            else
                return 0;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {

            View row = convertView;

            if (row == null) {
                dropDownHolder = new ViewHolder();

                LayoutInflater inflater = LayoutInflater.from(TitleSpinner.this.getContext().getApplicationContext());
                row = inflater.inflate(R.layout.SPINNER_DROPDOWN_ITEM, parent, false);
                TextView textView = (TextView) row.findViewById(R.id.SPINNER_DROPDOWN_TEXT);
                ViewGroup.LayoutParams params;
                if (textView != null) {
                    // textSize is already in pixels, so it is applied with COMPLEX_UNIT_PX. Width
                    // MATCH_PARENT and height WRAP_CONTENT let the item span the dropdown and grow
                    // with the text size.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    params = textView.getLayoutParams();
                    if (params != null) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        textView.setLayoutParams(params);
                    }
                    dropDownHolder.textView = textView;
                }
                row.setTag(dropDownHolder);
            } else {
                dropDownHolder = (ViewHolder) row.getTag();
            }

            if (items != null && position < items.size()) {
                // Dropdown rows always show the item's own text, even when a title text is set.
                dropDownHolder.textView.setText(items.get(position).text);
            }
            return row;
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position < items.size())
                return items.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Returns the SpinnerItem id, or 0 for an out-of-range position.
            if (items != null && position < items.size())
                return items.get(position).id;
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if (row == null) {
                viewHolder = new ViewHolder();

                LayoutInflater inflater = LayoutInflater.from(TitleSpinner.this.getContext().getApplicationContext());
                row = inflater.inflate(R.layout.SPINNER_ITEM, null);
                final TextView textView = (TextView) row.findViewById(R.id.SPINNER_TEXT);
                if (textView != null) {
                    // The size is applied in a posted runnable, after the current pass. It reads
                    // textSize when the runnable runs, not when the row is inflated.
                    textView.post(new Runnable() {

                        @Override
                        public void run() {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        }
                    });
                    // Title text, color and gravity are only applied when a row is first inflated,
                    // so recycled rows keep their earlier styling. Setting a gravity also adds 5
                    // px of left padding.
                    if (text != null)
                        textView.setText(text);
                    if (textColor != null)
                        textView.setTextColor(textColor);
                    if (textGravity != null) {
                        textView.setGravity(textGravity);
                        textView.setPadding(5, 0, 0, 0);
                    }
                    viewHolder.textView = textView;
                }
                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            // With a title text set, the closed spinner shows the title whatever item is selected.
            if (items != null && position < items.size()) {
                if (text != null) {
                    viewHolder.textView.setText(text);
                } else {
                    viewHolder.textView.setText(items.get(position).text);
                }
            }
            return row;
        }

    }
}
