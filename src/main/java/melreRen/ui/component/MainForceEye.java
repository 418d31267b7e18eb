/*
 * Shows an icon with a value and a label inside an inner container, all sized by the shared scaled
 * screen adapter. setValue writes the number as plain decimal text and makes the container
 * visible.
 */
package melreRen.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class MainForceEye extends ConstraintLayout {

    private ImageView icon;
    private ConstraintLayout container;
    private TextView valueText;
    private TextView labelText;

    public MainForceEye(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MainForceEye(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    protected void findViews() {
        icon = (ImageView) findViewById(R.id.eye_icon);
        container = (ConstraintLayout) findViewById(R.id.eye_container);
        valueText = (TextView) findViewById(R.id.eye_value);
        labelText = (TextView) findViewById(R.id.eye_label);
    }


    /**
     * No XML attributes are read, although the constructors receive them.
     */
    protected void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.main_force_eye, this);
        findViews();
        applyStyles();
    }

    protected void applyStyles() {
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptView(icon);
        adapter.adaptView(container);
        adapter.adaptTextView(valueText);
        adapter.adaptTextView(labelText);
    }

    public void setValue(int value) {
        // Visibility is set on every call, and nothing here hides the container again.
        container.setVisibility(VISIBLE);
        // Negative numbers keep their minus sign, so -5 shows as "-5".
        valueText.setText(String.valueOf(value));
    }

}
