/*
 * Styles a radio button as a selector segment. It uses a drawable background, a text color from
 * resources, centered text and 2-pixel vertical padding, applied from both constructors.
 */
package melreRen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.midero.wellaBex.R;

public class RadioSelectorOption extends AppCompatRadioButton {
    public RadioSelectorOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadioSelectorOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.radioSelectorOptionBackground));
        setTextColor(ContextCompat.getColor(getContext(), R.color.radioSelectorOptionText));
        // Removes the radio circle, so the option is shown only through its background and text.
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        setPadding(0, 2, 0 ,2);
    }
}
