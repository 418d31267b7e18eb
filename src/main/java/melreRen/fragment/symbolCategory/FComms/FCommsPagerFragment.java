/*
 * Shows one pager tab per category taken from the host's CommsItem list, each page backed by an
 * FCommsChildFragment created with the category. onAttach takes the host and listener from the
 * parent fragment or the activity. onDataReady copies the mode flags, item list and keyword from
 * the host, and on the first call posts message 6005 to UpdateHandler. That handler builds or
 * refreshes the CategoryEntry list, drops surplus entries with their child fragments, and
 * refreshes the adapter and tab strip. The data-source methods turn a child's page index into its
 * entry, and clicks from a child go to the CommsListener in one of two shapes, chosen by commKind.
 */
package melreRen.fragment.symbolCategory.FComms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.object.CommsList.CommsItem;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class FCommsPagerFragment extends MBkUIFragment implements FCommsChildFragment.CommsDataSource, FCommsChildFragment.CommsActions {
    /**
     * Set in onAttach and cleared in onDetach; onDataReady, onCommsClick and onPageSelected return
     * early while they are null.
     */
    private PagerHost host;
    private CommsListener listener;
    private String keyword = "";

    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private FCommsPagerFragment.CategoryPagerAdapter adapter;
    /**
     * One entry per page, in page order; an entry's index equals its list position because entries
     * are appended with index categories.size() and removed only from the tail.
     */
    private ArrayList<FCommsPagerFragment.CategoryEntry> categories = new ArrayList<>();
    /**
     * Copied from the host in onDataReady; while it is null, message 6005 leaves the pages
     * untouched.
     */
    private ArrayList<CommsItem> commItems = null;

    private FCommsPagerFragment.UpdateHandler updateHandler = new FCommsPagerFragment.UpdateHandler();
    /**
     * Snapshots taken from the host in onDataReady: useStockKey picks the stock fields or the
     * exchange fields for each category, and commKind picks which list onCommsClick hands to the
     * listener.
     */
    private boolean commKind = true;
    private boolean useStockKey = false;

    public interface PagerHost {
        boolean isStockKeyMode();
        boolean isCommKind();
        ArrayList<CommsItem> getCommItems();
        String getKeyword();
    }

    public interface CommsListener {
        void onCategorySelected(String keyword, String name);
        void onCategoryItemSelected(String parentKeyword, String parentName, String selectedKeyword, String selectedName, CommsItem item, ArrayList<CommsItem> items);
        void onCategoryItemsSelected(String parentKeyword, String parentName, String selectedKeyword, String selectedName, CommsItem item, ArrayList<CommsItem> items);
    }

    public interface ChildCallback {
    }

    /**
     * Linear search on the stored index rather than list position, returning null when no entry
     * has that index, for example before the first build.
     */
    private FCommsPagerFragment.CategoryEntry getCategoryEntry(int pageIndex) {
        for (FCommsPagerFragment.CategoryEntry entry : categories) {
            if (pageIndex == entry.index) {
                return entry;
            }
        }
        return null;
    }

    private FCommsPagerFragment.ChildCallback childCallback = new ChildCallback() {
    };

    @Override
    public boolean usesYearMonth() {
        // Reads the host directly rather than the cached useStockKey, so it needs an attached
        // host.
        return host.isStockKeyMode();
    }

    @Override
    public String getTitle(int pageIndex) {
        // Children get the category keyword as their title, while the tab text comes from name
        // through getPageTitle.
        CategoryEntry entry = getCategoryEntry(pageIndex);
        if (entry != null) {
            return entry.keyword;
        }
        return null;
    }

    @Override
    public ArrayList<CommsItem> getCommsItems(int pageIndex) {
        CategoryEntry entry = getCategoryEntry(pageIndex);
        if (entry != null) {
            return entry.items;
        }
        return null;
    }

    public void onChildReady() {
    }

    @Override
    public void onCommsClick(int pageIndex, String keyword, String name, CommsItem item) {
        // Clicks with no listener, or from a page index with no entry, are dropped.
        if (listener == null) return;

        CategoryEntry entry = getCategoryEntry(pageIndex);
        if (entry == null) return;
        DebugLog.info("RDLog", "AA m_CommKind=" + commKind);
        DebugLog.info("RDLog", "AA m_strCategoryKeyword=" + entry.keyword + "|m_strCategoryName=" + entry.name + "|strCategoryKeyword=" + keyword + "|strCategoryName=" + name);
        // In commKind mode the listener gets the clicked item's own GetAlCommYm list, so item must
        // be non-null here; otherwise it gets the whole item list of the category.
        if (true == commKind) {
            listener.onCategoryItemSelected(entry.keyword, entry.name, keyword, name, item, item.GetAlCommYm());
        } else {
            listener.onCategoryItemsSelected(entry.keyword, entry.name, keyword, name, item, entry.items);
        }
    }

    protected void onDataReady() {
        // Refreshes the snapshots on every call, but pages are built only while the list is empty;
        // later calls change the fields without rebuilding the pages.
        if (host == null) return;
        useStockKey = host.isStockKeyMode();
        commKind = host.isCommKind();
        commItems = host.getCommItems();
        keyword = host.getKeyword();
        if (categories.size() == 0)
            updateHandler.obtainMessage(6005).sendToTarget();
    }

    protected void onQuoteDisconnected() {
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            if (listener == null)
                return;

            // The pager position indexes categories directly, which works because index and
            // position match.
            CategoryEntry entry = categories.get(pos);
            listener.onCategorySelected(entry.keyword, entry.name);
        }
    };

    private class CategoryEntry {

        public int index;
        public String keyword;
        public String name;
        public FCommsChildFragment childFragment;
        public FCommsChildFragment.CommsCallback childBridge;
        public ArrayList<CommsItem> items;

        /**
         * Creates the child fragment eagerly with the same index, so the adapter can hand it out
         * in getItem and match it in getItemPosition.
         */
        public CategoryEntry(String keyword, String name, int index, ArrayList<CommsItem> items) {
            this.index = index;
            this.keyword = keyword;
            this.name = name;
            this.items = items;
            childFragment = FCommsChildFragment.newInstance(index);
            childBridge = childFragment.getCallback();

        }
    }

    @SuppressLint("HandlerLeak")
    private class UpdateHandler extends Handler {   // Handler通知機制
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6005: {
                    FragmentManager fm;
                    FragmentTransaction ft;

                    // No item list from the host means no pages are built or removed.
                    if (commItems == null) {
                        return;
                    }

                    int i;
                    for (i = 0; i < commItems.size(); i++) {
                        CommsItem CommItem = commItems.get(i);
                        CategoryEntry entry;
                        if (true == useStockKey) {
                            // Because entries are appended in order, the list size equals i only
                            // when position i is missing: with 2 entries and 4 items, positions 2
                            // and 3 are appended with index 2 and 3.
                            if (categories.size() == i) {   // entry 不存在
                                categories.add(new CategoryEntry(CommItem.GetstrStk(), CommItem.GetstrStknm(), categories.size(), CommItem.GetAlCommYm()));
                            }

                            entry = categories.get(i);
                            // Existing entries get only keyword and name refreshed; they keep the
                            // items list they were created with.
                            entry.keyword = CommItem.GetstrStk();
                            entry.name = CommItem.GetstrStknm();
                        } else {
                            if (categories.size() == i)   // entry 不存在
                                categories.add(new CategoryEntry(CommItem.GetstrExh(), CommItem.GetstrExhTxt(), categories.size(), CommItem.GetAlCommsinfo()));

                            entry = categories.get(i);
                            entry.keyword = CommItem.GetstrExh();
                            entry.name = CommItem.GetstrExhTxt();
                        }
                    }

                    // drop the entries left over from a longer earlier list
                    for (int j = categories.size() - 1; j >= i; j--) {
                        // Walks from the tail so removals don't shift the indices still to visit.
                        // With 5 entries and 3 items the first loop ends at i = 3, so j goes 4
                        // then 3, and each removed entry's child fragment is removed in its own
                        // transaction.
                        CategoryEntry entry = categories.get(j);
                        fm = getChildFragmentManager();
                        ft = fm.beginTransaction();
                        ft.remove(entry.childFragment);
                        ft.commit();
                        categories.remove(j);
                    }

                    // Rebinding lets the strip read the new titles, and notifyDataSetChanged makes
                    // the pager ask getItemPosition about each page it holds.
                    tabStrip.setViewPager(viewPager);
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(-1);

                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.commsPagerFragment;
    }


    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        viewPager = root.findViewById(R.id.commsViewPager);
        adapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip = root.findViewById(R.id.commsTabStrip);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter sa) {
        // Rescales the layout height of the tab strip through ScreenAdapter.scaleY before it is
        // laid out.
        int height = sa.scaleY(tabStrip.getLayoutParams().height);
        tabStrip.getLayoutParams().height = height;
    }

    @Override
    public void onLoaded(int pageIndex) {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The parent fragment is checked first and the activity second, so when both implement an
        // interface the activity wins.
        Fragment parent = getParentFragment();
        if (parent instanceof PagerHost) host = (PagerHost) parent;
        if (parent instanceof CommsListener) listener = (CommsListener) parent;

        if (context instanceof PagerHost) host = (PagerHost) context;
        if (context instanceof CommsListener) listener = (CommsListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both turns later host or listener calls into early returns in the methods that
        // check for null.
        host = null;
        listener = null;
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position,
            // so it receives the instance made with the entry.
            return categories.get(position).childFragment;
        }

        @Override
        public int getCount() {
            if (categories == null) return 0;
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }

        @Override
        public int getItemPosition(Object object) {
            // A fragment still held by an entry keeps its page, and one whose entry was removed
            // gets POSITION_NONE, so the pager drops it.
            FCommsChildFragment targetFragment = (FCommsChildFragment) object;
            for (FCommsPagerFragment.CategoryEntry entry : categories) {
                if (targetFragment == entry.childFragment) {
                    return POSITION_UNCHANGED;
                }
            }
            return POSITION_NONE;
        }
    }


}
