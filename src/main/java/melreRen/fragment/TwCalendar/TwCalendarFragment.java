/*
 * Hosts five tab pages in a ViewPager driven by a sliding tab strip. The pages are four
 * TWCalendarWVFragment instances for types 0, 2, 3 and 4, plus an IPOFragment. All five are
 * created in initViews and handed out by position through a FragmentPagerAdapter. When attached,
 * the fragment picks up a TabActionListener from its parent fragment or its activity and forwards
 * the refresh menu item to it.
 */
package melreRen.fragment.TwCalendar;

import android.app.Activity;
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

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.ipo.IPOFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class TwCalendarFragment extends MBkUIFragment {
	
	private CustomViewPager tabViewPager;
    private PagerSlidingTabStrip tabStrip; 
    private TwCalendarPagerAdapter pagerAdapter;

    private TWCalendarWVFragment eventCalendarPage; // 行事曆
    private TWCalendarWVFragment lawMeetingPage; // 法說會
    private TWCalendarWVFragment shareholderMeetingPage; // 股東會
    private TWCalendarWVFragment exRightsPage; // 除權除息
    private IPOFragment ipoPage; // 承銷公告

	/**
	 * displayType is ignored; every call returns a fresh instance with no arguments.
	 */
	public static TwCalendarFragment newInstance(int displayType) {
		return new TwCalendarFragment();
    }
	
	@Override
	protected int getLayoutId() {
		return R.layout.tw_calendar_fragment;
	}
	
	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
		this.setHasOptionsMenu(true);
		this.tabViewPager = (CustomViewPager) rootView.findViewById(R.id.tw_calendar_pager);
		// Uses the child fragment manager, so the five pages are managed as children of this
		// fragment.
		this.pagerAdapter = new TwCalendarPagerAdapter(getChildFragmentManager());
		tabViewPager.setAdapter(pagerAdapter);
		tabViewPager.setPagingEnabled(false);
		this.tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tw_calendar_tabs);
		tabStrip.setViewPager(tabViewPager);
		// getItem returns these fields, so they must be assigned before the pager first asks for
		// items; each int constructor also stores its type in the page's arguments.
		this.eventCalendarPage = new TWCalendarWVFragment(0); // 行事曆
		this.lawMeetingPage = new TWCalendarWVFragment(2); // 法說會
		this.shareholderMeetingPage = new TWCalendarWVFragment(3); // 股東會
		this.exRightsPage = new TWCalendarWVFragment(4); // 除權除息
		this.ipoPage = new IPOFragment();
	}

	@Override
	protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

	}

	@Override
	protected void setupListeners(View rootView) {
		tabStrip.setOnPageChangeListener(pageChangeListener);

	}

	@Override
	protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {

	}

	public void onFirstShow() {
	}


	@Override
	protected void onDataReady() {

	}

	@Override
	protected void onQuoteDisconnected() {
		
	}

	class TwCalendarPagerAdapter extends FragmentPagerAdapter{

		public TwCalendarPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Must match the five positions handled in getPageTitle and getItem.
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab order is not page-type order: position 1 is the IPO page, while positions 0 and
			// 2 to 4 match page types 0 and 2 to 4.
			if(position==0)
				return "行事曆";
			else if(1==position)
				return "承銷公告";
			else if(2==position)
				return "法說會";
			else if(3==position)
				return "股東會";
			else if(4==position)
				return "除權除息";
			else
				return "？";

		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances created in initViews; any position outside 0 to 4 returns
			// null.
			if(position==0)
				return eventCalendarPage;
			else if(1==position)
				return ipoPage;
			else if(2==position)
				return lawMeetingPage;
			else if(3==position)
				return shareholderMeetingPage;
			else if(4==position)
				return exRightsPage;
			else
				return null;
		}
	}

	/**
	 * Attached to the tab strip in setupListeners; none of its three callbacks do anything.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
		                           int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int value) {
		}

		@Override
		public void onPageSelected(int value) {

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		//嘗試抓Parent的Listener
		Fragment parent = getParentFragment();
		if (parent instanceof TabActionListener) {
			actionListener = (TabActionListener) parent;
		}

		//試看看Activity是否有實作Interface
		if (activity instanceof TabActionListener) {
			actionListener = (TabActionListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a detached fragment keeps no reference to its host.
		actionListener = null;
	}
	
	public interface TabActionListener{
		void onRefreshRequested();
	}

	private TabActionListener actionListener = null;

	/**
	 * Does nothing when neither the parent nor the activity implements TabActionListener.
	 */
	public void notifyActionListener(){
		if(actionListener != null){
			actionListener.onRefreshRequested();
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The refresh item notifies the listener, yet the item still goes to super, and super's
		// result is returned after the item is tracked.
		if(R.id.menu_refresh == itemId){
			notifyActionListener();
		}
		boolean consumed = super.onOptionsItemSelected(item);
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return consumed;
	}
}
