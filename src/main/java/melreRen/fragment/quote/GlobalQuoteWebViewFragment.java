/*
 * Hosts three web quote pages in a tabbed view pager driven by a tab strip. Each page is a
 * GlobalQuoteWebViewAllFragment made with page number 0, 1 or 2. initViews builds the pager, its
 * adapter and the three child fragments, and the adapter hands back those stored fragments by
 * position. The options menu is inflated from a menu resource. updateMenuTint hides one action
 * item and tints the icons whenever the menu is created or the selected page changes. Menu clicks
 * go to the base class first and are then recorded by the analytics helper.
 */
package melreRen.fragment.quote;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.info.MenuIconTinter;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class GlobalQuoteWebViewFragment extends MBkUIFragment {

//================================================================================
// Members
//================================================================================

	// 國際指數
	private GlobalQuoteWebViewAllFragment indexFragment     = null;
	// 外匯
	private GlobalQuoteWebViewAllFragment forexFragment     = null;
	// 原物料
	private GlobalQuoteWebViewAllFragment commodityFragment = null;

	private TabPagerAdapter pagerAdapter    = null;
	private CustomViewPager viewPager = null;
	private PagerSlidingTabStrip tabStrip = null;

	/**
	 * Stays null until onCreateOptionsMenu runs, and updateMenuTint does nothing while it is null.
	 */
	private Menu menu = null;

	// 切換頁面時更新選單
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(final int position) { }


		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) { }


		@Override
		public void onPageSelected(final int position) { updateMenuTint(); }
	};

//================================================================================
// Overrides
//================================================================================

	@Override
	public void onDataReset() { }


	@Override
	protected void onDataReady() { }


	@Override
	protected void onQuoteDisconnected() { }


	@Override
	protected int getLayoutId() {

		return R.layout.globalQuoteWebView;
	}


	@Override
	protected void initViews(LayoutInflater inflater, final View rootView) {

		// Required for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);

		viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPagingEnabled(false);

		tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabStrip);
		tabStrip.setViewPager(viewPager);

		// Page numbers 0 to 2 match positions 0 to 2 in getItem and getPageTitle, and reach each
		// child through its PageNo argument.
		indexFragment = GlobalQuoteWebViewAllFragment.newInstance(0);
		forexFragment = GlobalQuoteWebViewAllFragment.newInstance(1);
		commodityFragment = GlobalQuoteWebViewAllFragment.newInstance(2);
		// If the menu has not been created yet this returns at once; onCreateOptionsMenu calls it
		// again once the menu exists.
		updateMenuTint();
	}


	@Override
	protected void initChildFragments(FragmentManager childFragMan, final View rootView) {

	}


	@Override
	protected void setupListeners(final View rootView) {

		// The page listener goes on the tab strip, which was bound to the pager in initViews.
		tabStrip.setOnPageChangeListener(pageChangeListener);
	}


	@Override
	protected void applyTheme(final View rootView, final ScreenAdapter adapter) { }


//================================================================================
// implement the Fragment toolbar menu methods
//================================================================================
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.globalQuote, menu);

		// Kept so that later page changes can hide the item and tint the icons again.
		this.menu = menu;
		updateMenuTint();
	}


	private void updateMenuTint() {

		if ( null == menu )
			return;

		// 隱藏選單項目
		if ( null != menu.findItem(R.id.menuActionItem) )
			menu.findItem(R.id.menuActionItem).setVisible(false);

		// getContext is null while the fragment is detached; tinting is then skipped, but the item
		// is still hidden.
		if ( null != getContext() )
			MenuIconTinter.tintMenuIcons(menu, ContextCompat.getColor(getContext(), R.color.menuIconTint));
	}

    @SensorsDataInstrumented
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The base result is saved and returned after tracking, so the click is recorded whether
	    // or not it was handled.
	    boolean returnValue = super.onOptionsItemSelected(item);
	    SensorsDataAutoTrackHelper.trackMenuItem(this,item);
	    return returnValue;
	}


//================================================================================
// Inner Class
//================================================================================
	class TabPagerAdapter extends FragmentPagerAdapter {

		TabPagerAdapter(final FragmentManager context) { super(context); }


		@Override
		public int getCount() {

			// Fixed at three, so the pager asks for positions 0 to 2 only.
			return 3;
		}


		@Override
		public CharSequence getPageTitle(int position) {

			if ( 0 == position ) // 國際指數
				return "國際指數";

			else if ( 1 == position ) // 外匯
				return "外匯";

			else if ( 2 == position ) // 原物料
				return "原物料";

			else if ( 3 == position ) // 美股(延遲)
				return "美股(延遲)";

			else
				return "？";
		}


		@Override
		public Fragment getItem(int position) {

			// Returns the stored instances rather than building new ones; any other position gives
			// null.
			if ( 0 == position ) { // 國際指數
				return indexFragment;
			}

			else if ( 1 == position ) { // 外匯
				return forexFragment;
			}

			else if ( 2 == position ) { // 原物料
				return commodityFragment;
			}

			// 非預期行為
			return null;
		}
	}

}
