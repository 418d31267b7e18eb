/*
 * Custom view base whose init inflates getLayoutResourceId into itself and calls initViews.
 * Outside the layout editor, it then applies screen scaling, loads data and attaches listeners, in
 * that order. The constructors do not call init, so subclasses must.
 */
package melreRen.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import layout.ScreenAdapter;

public abstract class MBkUIView extends MBkView {
    protected LayoutInflater inflater = null;

    protected abstract int getLayoutResourceId();
    protected abstract void initViews(LayoutInflater inflater);
    protected abstract void setTextSizeAndLayoutParams(ScreenAdapter adapter);
    protected abstract void initListeners();
    protected abstract void initData();

    public MBkUIView(Context context) {
        super(context);
    }

    public MBkUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected final void init() {
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutResourceId(), this);
        initViews(inflater);

        // In edit mode, the steps that need an Activity context and live data are skipped.
        if (isInEditMode())
            return;

        // The context is cast to Activity, so the view must be created with one.
        setTextSizeAndLayoutParams(ScreenAdapter.getInstance((Activity)getContext()));
        initData();
        initListeners();
    }

}
