/*
 * EditText that tells an optional EditTextListener when it is touched and when the back key
 * reaches it before the input method; in both cases the normal handling is left unchanged.
 */
package wellaBex.activity.FlowerIntelligent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

public class FintelligentExtendedEditText extends EditText {

    private EditTextListener listener;

    public FintelligentExtendedEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public FintelligentExtendedEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt){
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public boolean onKeyPreIme(int paramInt, KeyEvent paramKeyEvent)
    {
        // 4 is Android's KEYCODE_BACK. Returning false does not consume the key, so the input
        // method and the view still handle it after the listener is told.
        if (paramInt == 4) {
            if(listener!=null){
                listener.onBackPressed();
            }
            return false;
        }
        return super.onKeyPreIme(paramInt, paramKeyEvent);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires for every touch event, down, move and up alike, before the base class handles it.
        if (listener != null) {
            listener.onTouched();
        }
        return super.onTouchEvent(event);
    }

    public void setOnListener(EditTextListener listener){
        this.listener = listener;
    }


    public interface EditTextListener {
        void onTouched();
        void onBackPressed();
    }
}
