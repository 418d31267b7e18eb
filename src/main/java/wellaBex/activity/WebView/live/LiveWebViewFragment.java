/*
 * Plays live content in a web view with a portfolio list beneath it, and switches layout by
 * orientation. In portrait it shows the toolbar, sizes the web view at full width with three
 * fifths of that as height, and shows a LivePortfolioFragment in the child container. In landscape
 * it hides the toolbar, stretches the web view over the whole screen and hides the portfolio.
 * Activity results are forwarded to child fragments. Refreshes reach the portfolio both through
 * its refresh method and through its stored RefreshListener.
 */
package wellaBex.activity.WebView.live;

import wellaBex.activity.Main.Quote.PortfolioQuoteFragment;
import wellaBex.activity.WebView.WebViewFragment;
import wellaBex.ui.dialog.AddStockDialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dataset.HotNewsList;

import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCNewsItem;

import java.util.ArrayList;
import java.util.List;

import melreRen.base.MBkUIFragment;

public class LiveWebViewFragment extends WebViewFragment implements PortfolioQuoteFragment.PortfolioHost {
    public interface OnPanelVisibilityListener {
        void setPanelVisible(int visibility);
    }

    /**
     * Written only by isPortrait and read by updatePanelLayout, so isPortrait must run first each
     * time.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Set in onAttach from the parent fragment or the host activity, and cleared in onDetach.
     */
    private OnPanelVisibilityListener panelListener = null;
    /**
     * Taken from the portfolio fragment when this fragment creates it, or looked up later in
     * refreshPortfolio.
     */
    private PortfolioQuoteFragment.RefreshListener refreshCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_webview_live;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        super.initViews(inflater, view);
        setHasOptionsMenu(true);
        // isPortrait is evaluated as the argument, which fills displayMetrics before
        // updatePanelLayout reads it.
        updatePanelLayout(isPortrait());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            // Child fragments such as the portfolio list would not otherwise get these results, so
            // each non-null child receives them.
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void requestRefresh() {

    }

    @Override
    public void addSymbolToGroup(byte serviceId, String symbolID, String symbolName, int currIndex) {
        // A confirmed add refreshes the embedded portfolio list.
        showDialog(serviceId, symbolID, symbolName, currIndex, new AddStockDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                refreshPortfolio();
            }
        });
    }

    @Override
    public void updateNewsList(ArrayList<FDCNewsItem> fdcNewsList, HotNewsList hotNewsList) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof OnPanelVisibilityListener)
            panelListener = (OnPanelVisibilityListener) parentFragment;

        // The context is checked after the parent fragment, so when both implement the listener
        // the activity wins.
        if (context instanceof OnPanelVisibilityListener)
            panelListener = (OnPanelVisibilityListener) context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePanelLayout(isPortrait());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        panelListener = null;
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshPortfolio();
    }

    private boolean isPortrait() {
        // Re-reads the metrics on every call so that a rotation is reflected.
        displayMetrics = getResources().getDisplayMetrics();
        return displayMetrics.heightPixels > displayMetrics.widthPixels;
    }

    private int calcVideoHeight(float width) {
        // Gives a 5:3 frame; for example, a width of 1080 gives a height of 648.
        return (int) (width * 3 / 5);
    }

    private void updatePanelLayout(boolean isPortrait) {
        LinearLayout.LayoutParams layoutParameters;

        if (isPortrait) {
            panelListener.setPanelVisible(View.VISIBLE);
            int height = calcVideoHeight(displayMetrics.widthPixels);
            layoutParameters = new LinearLayout.LayoutParams(displayMetrics.widthPixels, height);
        } else {
            panelListener.setPanelVisible(View.GONE);
            // Landscape uses the full screen width and height for the web view.
            layoutParameters = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        webView.setLayoutParams(layoutParameters);

        togglePortfolio(isPortrait);
    }

    private void showDialog(byte serviceId, String symbolID, String symbolName, int currIndex, AddStockDialog.ActionListener listener) {
        AddStockDialog dialog = new AddStockDialog(getActivity(), serviceId, symbolID, symbolName, listener);
        // A negative index leaves the dialog's default group selection untouched.
        if (currIndex >= 0)
            dialog.setIndex(currIndex);
        dialog.show();
    }

    private void togglePortfolio(boolean isPortrait) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (isPortrait) {
            // The portfolio is created once and reused through its tag, so the refresh listener is
            // captured only when it is first created.
            LivePortfolioFragment fragment = ((LivePortfolioFragment) getChildFragmentManager().findFragmentByTag(LivePortfolioFragment.class.getSimpleName()));
            if (fragment == null) {
                fragment = new LivePortfolioFragment();
                refreshCallback = fragment.getRefreshListener();
                ft.replace(R.id.framelayout_content_live_web_view, fragment, LivePortfolioFragment.class.getSimpleName());
            } else {
                ft.show(fragment);
            }
        } else {
            LivePortfolioFragment fragment = ((LivePortfolioFragment) getChildFragmentManager().findFragmentByTag(LivePortfolioFragment.class.getSimpleName()));
            if (fragment == null) return;
            ft.hide(fragment);
        }
        // The same fade transition is used for both showing and hiding the portfolio.
        ft.setTransition(4099); // fade transition
        ft.commit();
    }

    /**
     * Refreshes the portfolio fragment directly and then fires the stored listener, fetching the
     * listener from the fragment if it was not captured at creation.
     */
    void refreshPortfolio() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(LivePortfolioFragment.class.getSimpleName());
        if (fragment != null) {
            ((MBkUIFragment) fragment).refresh();
            if (refreshCallback == null)
                refreshCallback = ((LivePortfolioFragment) fragment).getRefreshListener();
        }
        if (refreshCallback != null)
            refreshCallback.onRefresh();
    }
}
