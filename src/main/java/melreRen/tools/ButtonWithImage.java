/*
 * Adds nothing to AppCompatButton: its three constructors pass straight through, so the button's
 * text, drawable and style all come from the layout attributes and theme it is inflated with.
 */
package melreRen.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose look (text with a drawable beside it) comes from its layout attributes.
 */
public class ButtonWithImage extends AppCompatButton {

    public ButtonWithImage(Context context) {
        super(context);
    }

    public ButtonWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonWithImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
