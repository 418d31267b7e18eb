package ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import layout.ScreenAdapter;

public class AutoFitTextListener implements View.OnLayoutChangeListener {

    private double maxSize;
    private double minSize;
    private ScreenAdapter callback;
    
    public AutoFitTextListener(double minSize, double maxSize, ScreenAdapter callback) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.callback = callback;
    }
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Detached during the resize, so layout passes caused by the text change do not re-enter.
        // It is re-attached at the end.
        v.removeOnLayoutChangeListener(this);
        // A view that is not a TextView returns here without re-attaching, so the listener never
        // fires for it again.
        if (false == v instanceof TextView) {
            return;
        }
        TextView tv = (TextView) v;
        
        // get target view width
        int targetWidth = right - left - tv.getCompoundPaddingLeft() - tv.getCompoundPaddingRight();
        
        // get text
        String text = "";
        // A zero or negative width leaves text empty, so nothing is resized.
        if (targetWidth > 0) {
            text = tv.getText().toString();
            if(true == TextUtils.isEmpty(text)) {
                // An empty EditText is sized by its hint instead of its text.
                if (v instanceof EditText) { // support EditText, use hint
                    text = ((EditText) v).getHint().toString();
                }
            }
        }
        
        // resize the text
        if (false == TextUtils.isEmpty(text)) {
        	TextSizer.resizeText(callback, tv, text, targetWidth, minSize, maxSize);
        }
	        
        
        v.addOnLayoutChangeListener(this);
    }
}
