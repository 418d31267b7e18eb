/*
 * Hosts the IPO list: initViews creates an IPOListFragment and initChildFragments swaps it into
 * ipo_list_container. The other hooks, refresh included, do nothing here.
 */
package melreRen.fragment.ipo;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class IPOFragment extends MBkUIFragment {

    private IPOListFragment listFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ipo;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        // Created during view setup and kept for the transaction below.
        listFragment = new IPOListFragment();
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View root) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Tags the transaction with the child's toString(), and needs initViews to have set
        // listFragment first.
        transaction.replace(R.id.ipo_list_container, listFragment, listFragment.toString());
        transaction.commit();
    }

    @Override
    protected void setupListeners(View root) {
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void onDataReady() {
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
    }
}
