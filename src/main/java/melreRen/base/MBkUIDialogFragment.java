/*
 * Dialog fragment base that inflates getLayoutId without a title bar, then runs the subclass hooks
 * in a fixed order: views, theme, listeners, then child fragments.
 */
package melreRen.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import layout.ScreenAdapter;

/**
 * Basic xml-based UI DialogFragment class.
 */
public abstract class MBkUIDialogFragment extends MBkDialogFragment {

    protected LayoutInflater inflater; // should attach in creating period

    protected abstract int getLayoutId();
    protected abstract void initViews(LayoutInflater inflater, View views);
    protected abstract void initChildFragments(FragmentManager fm, View views);
    protected abstract void setupListeners(View views);
    protected abstract void applyTheme(View views, ScreenAdapter adapter);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that onViewCreated can pass the same inflater to initViews.
        this.inflater = inflater;
        // The title bar is removed before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view is not attached here; it is returned to the fragment framework.
        return inflater.inflate(getLayoutId(), container, false);
    }
    @Override
    public void onViewCreated(View views, Bundle savedInstanceState) {
        super.onViewCreated(views, savedInstanceState);
        initViews(inflater, views);
        applyTheme(views, ScreenAdapter.getInstance(getActivity()));
        setupListeners(views);
        initChildFragments(getChildFragmentManager(), views);
    }

}
