/*
 * Hosts four WeeklyInvestNewsListFragment pages in a tabbed ViewPager and reads the current tab
 * aloud from the options menu. TabAdapter.getItem builds each page and stores its
 * QuoteRequestCallback, so start and stop act on the page at currentTab. Play first launches the
 * text-to-speech data check with request code 1. The result arrives in onActivityResult, and
 * reading starts only when the check passes and a Traditional Chinese voice is listed. Otherwise a
 * status goes to the SpeechHost. Host and provider are taken from the parent fragment or the
 * activity in onAttach and cleared in onDetach. Speech stops on every tab change and on pause.
 */
package wellaBex.activity.Main.News;

import wellaBex.activity.Main.MainSmartSearchActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.util.ArrayList;
import java.util.Locale;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class WeeklyInvestNewsFragment extends MBkUIFragment implements WeeklyInvestNewsListFragment.NewsActionListener {

	/**
	 * Receives speech status, the screen title and requests to open news. It is implemented by the
	 * parent fragment or the activity.
	 */
	public interface SpeechHost {
		void onTtsStatus(int errorId);

		void showTitle(String title);

		void onSpeechStarted();

		void loadNews(byte type, ArrayList<FDCDailyNewsItem> dailyNews, int listIndex, int pageSize, boolean isEmbedded);

		void onSpeechStopped();

		void showSpeechDialog();
	}

	/**
	 * Supplies the text size passed to startReading and the playing flag that decides which speech
	 * menu items appear.
	 */
	public interface SpeechProvider {
		double getTextSize();

		boolean isPlaying();
	}

	class TabAdapter extends FragmentPagerAdapter {

		public TabAdapter(@NonNull FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at four pages; getPageTitle, getItem and getTabListener each branch on
			// positions 0 to 3.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0)
				return getString(R.string.mbkapp_string_view_main_menu_focus_topics);
			else if (1 == position)
				return getString(R.string.mbkapp_string_view_main_menu_industry_pulse);
			else if (2 == position)
				return getString(R.string.mbkapp_string_view_main_menu_expert_columns);
			else if (3 == position)
				return getString(R.string.mbkapp_string_view_main_menu_international_focus);
			return "?";
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			// Each branch stores the new page and its callback in fields so getTabListener can
			// find them later. Tab positions 0 to 3 create list types 1 to 4.
			if (position == 0) {
				focusFragment = WeeklyInvestNewsListFragment.newInstance(1, isEmbedded);
				focusListener = focusFragment.getQuoteCallback();
				return focusFragment;
			} else if (1 == position) {
				industryFragment = WeeklyInvestNewsListFragment.newInstance(2, isEmbedded);
				industryListener = industryFragment.getQuoteCallback();
				return industryFragment;
			} else if (2 == position) {
				expertFragment = WeeklyInvestNewsListFragment.newInstance(3, isEmbedded);
				expertListener = expertFragment.getQuoteCallback();
				return expertFragment;
			} else if (3 == position) {
				internationalFragment = WeeklyInvestNewsListFragment.newInstance(4, isEmbedded);
				internationalListener = internationalFragment.getQuoteCallback();
				return internationalFragment;
			}

			return WeeklyInvestNewsListFragment.newInstance(0, isEmbedded);
		}

		/**
		 * Returns null while the page at that position has not been built; every caller checks for
		 * null.
		 */
		public WeeklyInvestNewsListFragment.QuoteRequestCallback getTabListener(int position) {
			if (position == 0) {
				return focusListener;
			} else if (1 == position) {
				return industryListener;
			} else if (2 == position) {
				return expertListener;
			} else if (3 == position) {
				return internationalListener;
			}
			return null;
		}
	}

	private ViewPager                     viewPager = null;
	private TabAdapter                    pagerAdapter;
	private PagerSlidingTabStrip          tabStrip;
	private Menu                          menu;

	/**
	 * Index of the selected page. It starts from the TAB_INDEX argument and is updated in
	 * onPageSelected.
	 */
	private int                           currentTab = 0;
	private WeeklyInvestNewsListFragment  focusFragment;
	private WeeklyInvestNewsListFragment.QuoteRequestCallback focusListener = null;
	private WeeklyInvestNewsListFragment  industryFragment;
	private WeeklyInvestNewsListFragment.QuoteRequestCallback industryListener = null;
	private WeeklyInvestNewsListFragment  expertFragment;
	private WeeklyInvestNewsListFragment.QuoteRequestCallback expertListener = null;
	private WeeklyInvestNewsListFragment  internationalFragment;
	private WeeklyInvestNewsListFragment.QuoteRequestCallback internationalListener = null;

	private SpeechHost                    host = null;
	private SpeechProvider                speechProvider = null;
	/**
	 * Passed to every page it creates and added to each host.loadNews call.
	 */
	private boolean isEmbedded;

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Speech is stopped before currentTab changes, so stopSpeech reaches the page being
			// left rather than the new one.
			stopSpeech();
			currentTab = position;
		}
	};

	/**
	 * This is the public no-argument constructor; isEmbedded starts false here until onAttach
	 * reads the arguments.
	 */
	public WeeklyInvestNewsFragment() {
		this(false);
	}

	/**
	 * isEmbedded is held in a field and also in the arguments, so a fragment rebuilt by the system
	 * without this constructor restores it in onAttach.
	 */
	private WeeklyInvestNewsFragment(boolean isEmbedded) {
		this.isEmbedded = isEmbedded;
	}

	/**
	 * Builds an ISO3 "language-country" key from Locale.TRADITIONAL_CHINESE (zh_TW gives
	 * "zho-TWN") and compares it, ignoring case, against each voice the engine reports. A missing
	 * list gives false.
	 */
	private boolean hasChineseVoice(final Intent checkDataResult) {
		ArrayList<String>       dataList     = checkDataResult.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
		boolean                 supportData = false;

		if (dataList == null)
			return false;

		Locale currentLocale     = Locale.TRADITIONAL_CHINESE;
		String currentLocaleData = currentLocale.getISO3Language() + "-" + currentLocale.getISO3Country();

		for (String voiceData : dataList) {
			if (voiceData.equalsIgnoreCase(currentLocaleData)) {
				supportData = true;
				break;
			}
		}

		return supportData;
	}

	private int getTabIndex() {
		final Bundle data = getArguments();
		if (data == null)
			return 0;
		else
			return data.getInt("TAB_INDEX", 0);
	}

	/**
	 * Both values go into the arguments as well as the constructor, so a recreated instance can
	 * restore them.
	 */
	public static WeeklyInvestNewsFragment newInstance(final int tabIndex, boolean isEmbedded) {
		WeeklyInvestNewsFragment fragment = new WeeklyInvestNewsFragment(isEmbedded);
		Bundle data = new Bundle();
		data.putInt("TAB_INDEX", tabIndex);
		data.putBoolean("IS_EMBEDDED", isEmbedded);
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * A pass with the voice starts speech. A pass without it, or bad or missing data or volume,
	 * sends status 2 to the host. Fail and any other code do nothing.
	 */
	private void onSpeechCheckResult(int resultCode, final Intent checkResult) {
		switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				if (hasChineseVoice(checkResult))
					startSpeech();
				else {
					 if (host != null)
						 host.onTtsStatus(2);
				}
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				if (host != null)
					host.onTtsStatus(2);
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
			default:
				break;
		}
	}

	/**
	 * Shows one of three states. With a provider that is playing and a tab that is reading, only
	 * Stop shows. Playing but not reading shows Play. Not playing shows Close. With no provider,
	 * Close and Play are hidden. Every path except the reading one hides Stop at the end.
	 */
	private void updateSpeechMenu() {
		if (menu == null)
			return;

		if (speechProvider == null) {
			menu.findItem(R.id.menu_SpeechClose).setVisible(false);
			menu.findItem(R.id.menu_SpeechPlay).setVisible(false);
		} else if (speechProvider.isPlaying()) {
			boolean isRequesting;
			WeeklyInvestNewsListFragment.QuoteRequestCallback tabListener = pagerAdapter.getTabListener(currentTab);

            // A tab that is not built yet counts as not reading.
            isRequesting = tabListener != null ? tabListener.isReading() : false;
			if (isRequesting) {
				menu.findItem(R.id.menu_SpeechClose).setVisible(false);
				menu.findItem(R.id.menu_SpeechPlay).setVisible(false);
				menu.findItem(R.id.menu_SpeechStop).setVisible(true);
				return;
			} else {
				menu.findItem(R.id.menu_SpeechClose).setVisible(false);
				menu.findItem(R.id.menu_SpeechPlay).setVisible(true);
			}
		} else {
			menu.findItem(R.id.menu_SpeechClose).setVisible(true);
			menu.findItem(R.id.menu_SpeechPlay).setVisible(false);
		}
		menu.findItem(R.id.menu_SpeechStop).setVisible(false);
	}

	private void startSpeech() {
		WeeklyInvestNewsListFragment.QuoteRequestCallback tabListener = pagerAdapter.getTabListener(currentTab);
		// Needs the tab callback, the provider and the host; if any is missing, nothing starts and
		// the menu is left as it was.
		if (tabListener != null && speechProvider != null && host != null) {
			tabListener.startReading(speechProvider.getTextSize());
			// Switches the menu straight to the reading state that updateSpeechMenu would show.
			menu.findItem(R.id.menu_SpeechPlay).setVisible(false);
			menu.findItem(R.id.menu_SpeechStop).setVisible(true);
			host.onSpeechStarted();
		}
	}

	private void stopSpeech() {
		// Called on a tab change, on pause and from the Stop item. The host is told speech stopped
		// even when no page was reading.
		WeeklyInvestNewsListFragment.QuoteRequestCallback tabListener = pagerAdapter.getTabListener(currentTab);
		if (tabListener != null)
			tabListener.stopReading();

		if (host != null)
			host.onSpeechStopped();
	}

	private void checkSpeechData() {
		try {
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// The package name comes from a resource, so only that engine's check activity can
			// answer. If none exists, the catch below reports status 1 to the host.
			checkIntent.setPackage(getString(R.string.mbkui_string_google_tts_package_name));
			// Request code 1 is matched in onActivityResult, which routes the result to
			// onSpeechCheckResult.
			startActivityForResult(checkIntent, 1);
		} catch (ActivityNotFoundException exp) {
			if (host != null)
				host.onTtsStatus(1);
		}
	}

	@Override
	protected void onDataReady() {
		// Refreshes the speech items; it returns at once if the menu has not been created yet.
		updateSpeechMenu();
	}

	@Override
	protected void onQuoteDisconnected() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.mbkui_layout_fragment_main_other_dailynews;
	}

	@Override
	protected void initViews(LayoutInflater rootInflater, View contentView) {
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
		setHasOptionsMenu(true);
		viewPager = contentView.findViewById(R.id.viewPager);
		// The child fragment manager ties the page fragments to this fragment's lifecycle.
		pagerAdapter = new TabAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabStrip = contentView.findViewById(R.id.pagerSlidingTabStrip);
		tabStrip.setViewPager(viewPager);

		// Opens on the tab from the arguments, defaulting to the first.
		currentTab = getTabIndex();
		viewPager.setCurrentItem(currentTab);
	}

	@Override
	protected void initChildFragments(FragmentManager childFragmentManager, View contentView) {

	}

	@Override
	protected void setupListeners(View contentView) {

	}

	@Override
	protected void applyTheme(View contentView, ScreenAdapter mainSkinHelper) {
		ScaledScreenAdapter fragmentSkinHelper;
		fragmentSkinHelper = ScaledScreenAdapter.getScaledInstance(getContext());
		fragmentSkinHelper.adaptView(tabStrip);
		// Page changes are observed through the tab strip's listener rather than directly on the
		// ViewPager.
		tabStrip.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only the text-to-speech check started in checkSpeechData uses code 1; other codes
			// are ignored.
			case 1:
				onSpeechCheckResult(resultCode, data);
				break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		final Bundle args = getArguments();
		if (args != null)
			isEmbedded = args.getBoolean("IS_EMBEDDED", isEmbedded);
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof SpeechHost)
			host = (SpeechHost) parentFragment;
		if (parentFragment instanceof SpeechProvider)
			speechProvider = (SpeechProvider) parentFragment;
		// The activity is checked after the parent fragment, so when both implement an interface,
		// the activity's wins.
		if (context instanceof SpeechHost)
			host = (SpeechHost) context;
		if (context instanceof SpeechProvider)
			speechProvider = (SpeechProvider) context;
	}

	@Override
	public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater optionsMenuInflater) {
		super.onCreateOptionsMenu(optionsMenu, optionsMenuInflater);
		// Clears whatever the menu already holds so that only this fragment's items remain.
		optionsMenu.clear();
		optionsMenuInflater.inflate(R.menu.mbkapp_menu_fragment_weekly_invest_news, optionsMenu);
		// Kept for later visibility changes and cleared in onDestroyOptionsMenu, so updates skip a
		// torn-down menu.
		menu = optionsMenu;
		updateSpeechMenu();
	}

	@Override
	public void onDestroyOptionsMenu() {
		menu = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, the null-checked host calls become no-ops.
		host = null;
		speechProvider = null;
	}

	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int menuId = item.getItemId();

		if (menuId == R.id.menu_SpeechClose) {
			if (host != null) host.showSpeechDialog();
		} else if (menuId == R.id.menu_SpeechPlay) {
			checkSpeechData();
		} else if (menuId == R.id.menu_SpeechStop) {
			stopSpeech();
		} else if (menuId == R.id.menu_Search) {
			startActivity(new Intent(getActivity(), MainSmartSearchActivity.class));
		}

		// None of the branches above consumes the event; the base result is returned after the
		// analytics call records the item.
		boolean temp = super.onOptionsItemSelected(item);
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return temp;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reading stops whenever the fragment leaves the foreground.
		stopSpeech();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The title is shown only if a host was found in onAttach.
		if (host != null)
			host.showTitle(getResources().getString(R.string.mbkapp_string_view_main_menu_weekly_invest_title));
	}

	@Override
	public void onNewsClicked(byte selectedType, ArrayList<FDCDailyNewsItem> dailyNews, int listIndex, int pageSize) {
		// Forwards a page's news click to the host, adding this fragment's isEmbedded flag.
		host.loadNews(selectedType, dailyNews, listIndex, pageSize, isEmbedded);
	}

	/**
	 * Puts the menu back in the Play state, then tells the host that speech stopped and passes
	 * errorId through unchanged.
	 */
	@Override
	public void onTextSizeChanged(int errorId) {
		if (menu != null) {
			menu.findItem(R.id.menu_SpeechPlay).setVisible(true);
			menu.findItem(R.id.menu_SpeechStop).setVisible(false);
		}
		if (host != null) {
			host.onSpeechStopped();
			host.onTtsStatus(errorId);
		}
	}
}
