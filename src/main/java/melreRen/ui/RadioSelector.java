/*
 * Shows a RadioGroup as a horizontal strip with 2-pixel padding on every side, filled with the
 * radioSelectorBackground color resource. All of this is applied in the constructor used when
 * inflating from XML.
 */
package melreRen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.midero.wellaBex.R;

public class RadioSelector extends RadioGroup {

    public RadioSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackground(ContextCompat.getDrawable(getContext(), R.color.radioSelectorBackground));
        setOrientation(HORIZONTAL);
        setPadding(2, 2, 2 ,2);
    }
}
