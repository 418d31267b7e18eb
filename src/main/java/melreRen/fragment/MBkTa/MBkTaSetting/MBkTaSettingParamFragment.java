/*
 * Shows a page title taken from the "PageTitle" argument, using a fixed default when there are no
 * arguments or no such key, and places a single MBkTaSettingParamChildFragment in the child
 * container.
 */
package melreRen.fragment.MBkTa.MBkTaSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class MBkTaSettingParamFragment extends MBkUIFragment {
    private MBkTaSettingParamChildFragment childFragment = null;
    private TextView titleView = null;

    private String getPageTitle() {
        Bundle args = getArguments();
        if (null == args) return "參數設定";

        return args.getString("PageTitle", "參數設定");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.paramFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View contentView) {
        titleView = (TextView) contentView.findViewById(R.id.pageTitle);
        titleView.setText(getPageTitle());
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected void initChildFragments(FragmentManager manager, View contentView) {
        // childFragment is created here on first use.
        if (null == childFragment) childFragment = new MBkTaSettingParamChildFragment();
        // replace swaps out whatever the container holds, and the fragment's toString serves as
        // its tag. The child is created without arguments, so it loads no key recorder and its
        // period type falls back to 7.
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.childContainer, childFragment, childFragment.toString());
        ft.commit();
    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void setupListeners(View contentView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        ScaledScreenAdapter themeHelper = ScaledScreenAdapter.getScaledInstance(getActivity());
        themeHelper.adaptTextView(titleView);
    }
}
