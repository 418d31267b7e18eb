/*
 * Shows a tabbed pager of alert lists: a bulletin page, a personal-message page, and two message
 * lists keyed by ImUtils.CODE_1000 and ImUtils.CODE_2000. The pager adapter builds one PageEntry
 * per page type that the PageSource reports, always in the order 0, 3, 1, 2, and each entry pairs
 * a child fragment with its BaseCallback controller. Child pages call back through the interfaces
 * this fragment implements, and it forwards those calls to the AlertCallbacks host, while data
 * queries go to the PageSource. Both host references are taken in onAttach and cleared in
 * onDetach. Outside code drives the pages through the AlertActionListener from getPageActions.
 */
package melreRen.fragment.Alert.AlertDaily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.BaseCallback;
import app.constants.ImUtils;
import app.push.AlertMessageData;
import app.push.PushMessage;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.base.MBkUISwipeRefreshFragment;
import melreRen.fragment.Alert.AlertBulletin.AlertBulletinListFragment;
import melreRen.fragment.Alert.AlertPersonalMessage.AlertPersonalMessageListFragment;
import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import message.MessageData;
import message.MessageItem;

public class AlertDailyMsgFragment extends MBkUIFragment
        implements
        AlertBulletinListFragment.BulletinListDataProvider,
        AlertBulletinListFragment.BulletinListHost,

        AlertMsgListFragment.MessageSource,
        AlertMsgListFragment.MessageSelectionListener,

        AlertPersonalMessageListFragment.MessageHost,
        AlertPersonalMessageListFragment.MessageActions {

    /**
     * Filled by the adapter constructor. Each entry's index equals its pager position and its
     * PageEntry.position, and the list stays null until the adapter exists.
     */
    private ArrayList<PageEntry> pages = null;
    /**
     * Held only between onCreateOptionsMenu and onDestroyOptionsMenu.
     */
    private Menu optionsMenu;

    @Override
    public boolean isAttached() {
        // True when the visible page is the bulletin page (type 0) or the personal page (type 3).
        // Needs pages and viewPager, so it only works after initViews.
        return pages.get(this.viewPager.getCurrentItem()).pageType == 0 || pages.get(this.viewPager.getCurrentItem()).pageType == 3;
    }

    @Override
    public void openUrl(String mustRemove) {
        // Forwarded to onKeywordChanged. The call is dropped when there is no AlertCallbacks host.
        if (this.callbacks != null)
            this.callbacks.onKeywordChanged(mustRemove);
    }

    @Override
    public void requestPage(int msgListIndex) {
        // Forwards the index to the host's onPageChanged.
        if (this.callbacks != null)
            this.callbacks.onPageChanged(msgListIndex);
    }

    @Override
    public void onItemSelected(MessageItem item) {
        if (this.callbacks != null)
            this.callbacks.onItemSelected(item);
    }

    @Override
    public int getAvatarResId(String avatarName)
    {
        // Returns what the page source's indexOfPage gives for the name, or -1 when no page source
        // is attached.
        return pageSource != null ? pageSource.indexOfPage(avatarName) : -1;
    }

    @Override
    public void onQuoteConnectFailed()
    {

    }

    @Override
    public void requestBulletins(final String type, int price) {
        // Forwards type and price unchanged to the host's onUnreadChanged.
        if (this.callbacks != null)
            this.callbacks.onUnreadChanged(type,price);
    }

    /** 用戶資料 */
    @Override
    public LinkedHashMap<String, SingleUsersInfo> getUsersInfo() {
        // Returns null rather than an empty map when no page source is attached.
        return this.pageSource !=null ? this.pageSource.getUsersInfo():null;
    }

    @Override
    public void openBulletin(AlertMessageData data) {
        // Passes the bulletin data to the host's onPersonalSelected.
        if (this.callbacks != null)
            this.callbacks.onPersonalSelected(data);
    }

    /**
     * Supplied by the parent fragment or the activity. It decides which page types get a tab,
     * which tab opens first, and which message data the lists read.
     */
    public interface PageSource {
        boolean hasPage(int pageType);
        int indexOfPage(String cmdType);
        LinkedHashMap<String, SingleUsersInfo> getUsersInfo();
        MessageData getMessageData();
        int getSelectedPage();
    }

    /**
     * Receives every event that child pages and the clear menu item raise. Each forwarding method
     * checks for null first, so events are lost while no host is attached.
     */
    public interface AlertCallbacks {
        void onPageChanged(int msgListIndex);
        void onItemSelected(MessageItem msgListIndex);
        void onUnreadChanged(final String type, int price);
        void onKeywordChanged(String mustRemove);
        void onPersonalSelected(AlertMessageData data);
        void onClearRequested();
    }

    /**
     * Last pager position seen by pageChangeListener. It starts at 0, so a first selection of
     * position 0 is treated as a repeat.
     */
    private int currentPage = 0;
    /**
     * Lets outside code push new messages and refresh requests into the pages without holding the
     * child fragments.
     */
    public interface AlertActionListener {
        void refreshBulletins();
        void notifyBulletin(PushMessage newMessage);
        void notifyPersonal(PushMessage temp);
        void refreshAll();
        int getCurrentPageType();
        String getCurrentCmdType();
    }

    private AlertCallbacks callbacks = null;
    private PageSource pageSource = null;
    private CustomViewPager viewPager = null;
    private PagerSlidingTabStrip pagerTabStrip;
    private AlertDailyPagerAdapter pagerAdapter = null;



    @Override
    protected int getLayoutId() {
        return R.layout.fragmentAlertDailyMsg;
    }

    /**
     * The adapter is built here and reads pageSource in its constructor. With no page source
     * attached at that point, all four pages are created.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        setHasOptionsMenu(true);

        viewPager = rootView.findViewById(R.id.alertViewPager);
        // Uses the child fragment manager so the page fragments belong to this fragment.
        pagerAdapter = new AlertDailyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        pagerTabStrip = rootView.findViewById(R.id.alertTabStrip);
        // Set after the adapter is attached, so the strip can read each tab's title from
        // getPageTitle.
        pagerTabStrip.setViewPager(viewPager);
        if (pageSource != null) {
            // getSelectedPage is used as a pager position, not a page type. For example, with
            // pages for types 0, 3 and 1 present, a value of 2 opens the CODE_1000 list.
            viewPager.setCurrentItem(pageSource.getSelectedPage());
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // Registering the listener here means page changes before applyTheme don't reach
        // pageChangeListener.
        ScaledScreenAdapter.getScaledInstance(getContext()).adaptView(pagerTabStrip);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }


    /**
     * Each method reads pagerAdapter and viewPager, which are null until initViews has run.
     */
    private AlertActionListener pageActions = new AlertActionListener() {

        @Override
        public int getCurrentPageType() {
            return pagerAdapter.getPageType(viewPager.getCurrentItem());
        }

        @Override
        public String getCurrentCmdType() {
            // Returns the page's cmdType: an empty string for the bulletin and personal pages, and
            // CODE_1000 or CODE_2000 for the message lists.
            return pagerAdapter.getTitle(viewPager.getCurrentItem());
        }

        @Override
        public void refreshAll() {
            pagerAdapter.refreshAll();
        }

        @Override
        public void refreshBulletins() {
            pagerAdapter.refreshBulletins();
        }

        @Override
        public void notifyBulletin(PushMessage newMessage) {
            pagerAdapter.notifyBulletin(newMessage);
        }

        /**
         * 個人消息
         */
        @Override
        public void notifyPersonal(PushMessage temp) {
            pagerAdapter.notifyPersonal(temp);
        }

    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // A repeated selection of the same position is ignored.
            if (currentPage == position) {
                return;
            }
            currentPage = position;
            if (pageSource != null) {
                pagerAdapter.getPageType(viewPager.getCurrentItem());
            }
        }
    };


    @Override
    protected void onDataReady() {
        if (pageSource != null) {
            pagerAdapter.getPageType(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onQuoteDisconnected() {

    }




    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The parent fragment is checked first and the context second. If both implement an
        // interface, the activity's implementation replaces the parent's.
        Fragment parent = getParentFragment();
        if (parent instanceof PageSource)
            pageSource = (PageSource)parent;
        if (parent instanceof AlertCallbacks)
            callbacks = (AlertCallbacks)parent;

        if (context instanceof PageSource)
            pageSource = (PageSource)context;
        if (context instanceof AlertCallbacks)
            callbacks = (AlertCallbacks)context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        this.optionsMenu = menu;
        // The menu reference is kept for as long as the menu exists.
        menuInflater.inflate(R.menu.alertDailyMsg, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        this.optionsMenu = null;
    }

    @Override
    public void onDetach()
    {
        // Clearing both references makes every forwarding method a no-op until the fragment is
        // attached again.
        super.onDetach();
        pageSource = null;
        callbacks = null;
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menuClear == item.getItemId())
        {
            // Skipped after onDetach or when there is no AlertCallbacks host.
            if (this.callbacks != null)
                this.callbacks.onClearRequested();
        }

        // Runs for every item, including the clear item. Its result is returned after the
        // analytics helper records the selection.
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this,item);
        return handled;
    }


    @Override
    public ArrayList<MessageItem> getMessages(final String cmdType) {
        // Reads pageSource directly, so it relies on a page source being attached when a list asks
        // for messages.
        MessageData data = this.pageSource.getMessageData();
        if (data != null) {
            // CODE_1000 gets the primary messages. Any other cmdType, including CODE_2000, gets
            // the secondary messages.
            if (ImUtils.CODE_1000.equals(cmdType)) {
                return data.getPrimaryMessages();
            } else {
                return data.getSecondaryMessages();
            }
        }
        // A null return is what AlertMsgListFragment treats as still loading.
        return null;
    }

    public AlertActionListener getPageActions() {
        return pageActions;
    }


    /**
     * Pairs a page type, pager position and cmdType with the fragment and controller that serve
     * that page.
     */
    private class PageEntry {
        public MBkUIFragment fragment = null;
        private BaseCallback pageController = null;

        public int pageType;
        public int position;
        public String cmdType;

        public PageEntry(int position, int pageType) {
            this.position = position;
            this.pageType = pageType;
            // Bulletin and personal pages get an empty cmdType, which getTitle and
            // getCurrentCmdType return for them.
            cmdType = "";
            MBkUISwipeRefreshFragment newEntry = null;
            // Only types 0 and 3 have a case here. Any other type leaves both fragment and
            // controller null.
            switch (pageType) {
                case 0:
                    newEntry = new AlertBulletinListFragment();
                    pageController = ((AlertBulletinListFragment)newEntry).getCallback();
                    break;

                /** 個人消息 */
                case 3:
                    newEntry = new AlertPersonalMessageListFragment();
                    pageController = ((AlertPersonalMessageListFragment)newEntry).getListCallback();
                    break;
            }
            this.fragment = newEntry;
        }

        public PageEntry(int position, int pageType, final String cmdType) {
            this.position = position;
            this.pageType = pageType;
            this.cmdType = cmdType;
            // The cmdType goes into the fragment's arguments, so the list knows which message set
            // to request.
            AlertMsgListFragment newEntry = AlertMsgListFragment.newInstance(cmdType);
            this.pageController = newEntry.getActions();
            this.fragment = newEntry;
        }

        public BaseCallback getController() {
            // Used only when the constructor left no controller. It asks the adapter for the
            // fragment the pager holds at this position, then takes both the fragment and its
            // controller from it.
            if (pageController == null) {
                switch (pageType) {
                    case 1:
                    case 2:
                        // Both message-list types resolve the same way, through
                        // AlertMsgListFragment.getActions.
                        AlertMsgListFragment alertMsgListFragment = (AlertMsgListFragment)pagerAdapter.getFragmentAt(viewPager, position);
                        pageController = alertMsgListFragment.getActions();
                        fragment = alertMsgListFragment;
                        break;

                    case 0:
                        AlertBulletinListFragment alertBulletinListFragment = (AlertBulletinListFragment)pagerAdapter.getFragmentAt(viewPager, position);
                        fragment = alertBulletinListFragment;
                        pageController = alertBulletinListFragment.getCallback();
                        break;

                    /** 個人訊息 */
                    case 3:
                        AlertPersonalMessageListFragment alertPersonalMessageListFragment =
                                (AlertPersonalMessageListFragment)pagerAdapter.getFragmentAt(viewPager,position);
                        fragment = alertPersonalMessageListFragment;
                        pageController = alertPersonalMessageListFragment.getListCallback();
                        break;
                }
            }
            return pageController;
        }
    }

    /**
     * The constructor adds pages in the order 0, 3, 1, 2 and gives each page the current list size
     * as its position. For example, if hasPage(0) is false and hasPage(3) is true, the personal
     * page is at position 0 and the CODE_1000 list at position 1.
     */
    private class AlertDailyPagerAdapter extends FragmentPagerAdapter {

        public AlertDailyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            pages = new ArrayList<>();

            if (pageSource != null) {
                if (true == pageSource.hasPage(0))
                {
                    pages.add(new PageEntry(pages.size(), 0));
                }

                /** 個人消息 */
                if (true == pageSource.hasPage(3))
                {
                    pages.add(new PageEntry(pages.size(), 3));
                }

                if (true == pageSource.hasPage(1)) {
                    pages.add(new PageEntry(pages.size(), 1, ImUtils.CODE_1000));
                }
                if (true == pageSource.hasPage(2)) {
                    pages.add(new PageEntry(pages.size(), 2, ImUtils.CODE_2000));
                }
            } else {
                pages.add(new PageEntry(pages.size(), 0));

                /** 個人消息 */
                pages.add(new PageEntry(pages.size(), 3));

                pages.add(new PageEntry(pages.size(), 1, ImUtils.CODE_1000));
                pages.add(new PageEntry(pages.size(), 2, ImUtils.CODE_2000));
            }
        }

        public String getTitle(int index) {
            // An index at or past the end gives an empty string instead of throwing.
            return index < pages.size() ? pages.get(index).cmdType : "";
        }

        public int getPageType(int index) {
            // Returns -1 for an index at or past the end.
            return index < pages.size() ? pages.get(index).pageType : -1;
        }


        public void notifyBulletin(final PushMessage newMessage) {
            // Delivers the message to every page whose controller is a bulletin callback. Calling
            // getController may resolve the fragment from the pager first.
            for (PageEntry page : pages) {
                BaseCallback controller = page.getController();
                if (controller instanceof AlertBulletinListFragment.BulletinListCallback) {
                    ((AlertBulletinListFragment.BulletinListCallback) controller).onDataLoaded(newMessage);
                }
            }
        }
        /**  個人消息 */
        public void notifyPersonal(final PushMessage temp) {
            // Works like notifyBulletin, but only personal-message controllers receive the
            // message.
            for (PageEntry page : pages) {
                BaseCallback controller = page.getController();
                if (controller instanceof AlertPersonalMessageListFragment.MessageListCallback) {
                    ((AlertPersonalMessageListFragment.MessageListCallback) controller).onMessagesLoaded(temp);
                }
            }
        }

        public void refreshAll() {
            // Pages without a controller are skipped.
            for (PageEntry page : pages) {
                BaseCallback controller = page.getController();
                if (controller != null)
                    controller.refresh();
            }
        }

        public void refreshBulletins() {
            for (PageEntry page : pages) {
                BaseCallback controller = page.getController();
                // Bulletin pages get onDataChanged rather than a full refresh.
                if (controller instanceof AlertBulletinListFragment.BulletinListCallback) {
                    ((AlertBulletinListFragment.BulletinListCallback) controller).onDataChanged();
                }
            }
        }

        public Fragment getFragmentAt(ViewPager container, int position) {
            // instantiateItem returns the fragment the fragment manager already holds for this
            // position, or creates one through getItem.
            return (Fragment)instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        /** -1: position unchanged, -2: position none */
        @Override
        public int getItemPosition(Object object) {
            // Fragments still held by some PageEntry keep their position. Any other fragment is
            // dropped when the adapter reports a data change.
            MBkUIFragment fragment = (MBkUIFragment) object;
            for (PageEntry page : pages) {
                if (fragment == page.fragment) {
                    return -1;
                }
            }
            return -2;

        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the fragment built in the PageEntry constructor rather than creating a
            // new one.
            return pages.get(position).fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int resIndex = pages.get(position).pageType;
            // Type 3, and any type other than 0, 1 or 2, falls through to the personal-message
            // title.
            switch (resIndex) {
                case 0:
                    return getString(R.string.bulletinTab);
                case 1:
                    return getString(R.string.primaryMessageTab);
                case 2:
                    return getString(R.string.secondaryMessageTab);
                /** 個人訊息 */
                default:
                    return getString(R.string.personalMessageTab);
            }
        }
    }
}
