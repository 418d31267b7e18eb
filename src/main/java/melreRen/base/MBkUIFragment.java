/*
 * Fragment base that inflates getLayoutId and, once the view exists, calls initViews, applyTheme,
 * setupListeners and initChildFragments in that order, so later hooks can rely on views found
 * earlier. It also supplies a back-key hook that MBkUIActivity polls.
 */
package melreRen.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import layout.ScreenAdapter;

public abstract class MBkUIFragment extends MBkFragment {

    protected LayoutInflater inflater;

    protected abstract int getLayoutId();

    protected abstract void initViews(LayoutInflater inflater, View views);
    protected abstract void initChildFragments(FragmentManager cfm, View views);
    protected abstract void setupListeners(View views);
    protected abstract void applyTheme(View views, ScreenAdapter adapter);

    /**
     * Returning true makes the hosting MBkUIActivity consume the back key; the default lets the
     * key pass.
     */
    public boolean isBackHandled() { return false; }

    public void setViewGone(boolean gone, View view) {
        // A null view is ignored.
        if (null == view)
            return;
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDataReady() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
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
