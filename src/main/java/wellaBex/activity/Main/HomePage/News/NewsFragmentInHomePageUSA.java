/*
 * Shows a two-tab news area on the home page. Two text tabs control a ViewPager, and its adapter
 * builds headline-list fragments with category indexes 3 and 4. A tab click highlights the tab,
 * moves the pager and, if that page's refresh callback is already known, calls onRecover and
 * resetTimers on it. The adapter keeps the fragment and callback references current through both
 * getItem and instantiateItem. Swipes and clicks both reach pageChangeListener, which logs
 * analytics, stores currentPage and updates the highlight. The more and info icons forward
 * currentPage or a fixed message to callbacks resolved in onAttach.
 */
package wellaBex.activity.Main.HomePage.News;

import wellaBex.activity.WebView.NewYearPromotion.NewYearPromotionActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.wellaBex.R;

import app.AnalyticsTracker;
import app.AppSettings;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class NewsFragmentInHomePageUSA extends MBkUIFragment
        implements DailyNewsHeadlineListFragmentInHomePage.NewsSourceProvider {

    private ViewPager viewPager;
    private UsaNewsPagerAdapter pagerAdapter;
    private TextView numbersTab, djiTab;
    /**
     * The title bar holds the title image and both icons; initViews looks them up inside it rather
     * than in the whole layout.
     */
    private View titleBar;
    /**
     * These stay null from the constructor until initViews finds them.
     */
    private ImageView titleImage, moreIcon, infoIcon;
    // 當前選中的分頁索引
    private int currentPage = 0;

    // 定義兩個獨立的 Fragment 引用
    private DailyNewsHeadlineListFragmentInHomePage usaNumbersFragment;
    private DailyNewsHeadlineListFragmentInHomePage djiFragment;

    /**
     * Set in getItem and again in instantiateItem, and read only through
     * UsaNewsPagerAdapter.getHeadlinePresenter.
     */
    private DailyNewsHeadlineListFragmentInHomePage.NewsRefreshCallback usaNumbersPresenter = null;
    private DailyNewsHeadlineListFragmentInHomePage.NewsRefreshCallback djiPresenter = null;

    public interface UsaMorePageListener {
        void onMorePageSelected(int position);
    }

    /**
     * Only a parent fragment can supply this, because onAttach checks the activity only for
     * UsaMorePageListener.
     */
    public interface UsaInfoDialogListener {
        void showInfo(String title, String message);
    }

    private UsaMorePageListener morePageListener = null;

    private UsaInfoDialogListener infoDialogListener = null;

    public NewsFragmentInHomePageUSA() {
        titleBar = null;
        titleImage = null;
        moreIcon = null;
        infoIcon = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_other_dailynews_in_homepage_usa;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        numbersTab = (TextView) view.findViewById(R.id.tvNumbersTitle);
        djiTab = (TextView) view.findViewById(R.id.tvDJITitle);

        titleBar = view.findViewById(R.id.TitleBar_News_Notification);
        // Searched within titleBar, so the icon ids only need to be unique inside the title bar
        // layout.
        moreIcon = (ImageView) titleBar.findViewById(R.id.image_more);
        infoIcon = (ImageView) titleBar.findViewById(R.id.image_dialog_info);
        titleImage = (ImageView) titleBar.findViewById(R.id.image_title);

        // The title drawable is set in code rather than left to the layout.
        this.titleImage.setImageResource(R.drawable.mbkui_fragment_homepage_news_title);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new UsaNewsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {

    }

    @Override
    protected void setupListeners(View view) {
        // Tab 點擊切換
        numbersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabHighlight(0);
                viewPager.setCurrentItem(0);
                // The callback is null until the pager has instantiated page 0. On a first tap
                // before that, the refresh calls are skipped.
                if (pagerAdapter.getHeadlinePresenter(0) != null) {
                    pagerAdapter.getHeadlinePresenter(0).onRecover();
                    pagerAdapter.getHeadlinePresenter(0).resetTimers();
                }
            }
        });

        djiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabHighlight(1);
                viewPager.setCurrentItem(1);
                if (pagerAdapter.getHeadlinePresenter(1) != null) {
                    pagerAdapter.getHeadlinePresenter(1).onRecover();
                    pagerAdapter.getHeadlinePresenter(1).resetTimers();
                }
                // The promotion screen opens only when all three checks pass: it has not been
                // seen, today's promotion flag is set for the date AppSettings reports, and that
                // date equals the fixed string. Each check fetches the settings again through
                // getInstance2(getContext()).
                if (!AppSettings.getInstance2(getContext()).hasSeenPromotion()
                        && AppSettings.getInstance2(getContext())
                        .getTodaysPromotion(AppSettings.getInstance2(getContext()).getTodaysDate())
                        && AppSettings.getInstance2(getContext()).getTodaysDate().equals("20220203")) {
                    // Started from this fragment with the fragment's context.
                    Intent intent = new Intent(getContext(), NewYearPromotionActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 頁面滑動監聽
        this.viewPager.setOnPageChangeListener(pageChangeListener);

        // 圖示點擊
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage == 0) {
                    AnalyticsTracker.trackBrowseHome("即時新聞總覽", "更多-數報", "", "", "", "");
                } else if (currentPage == 1) {
                    AnalyticsTracker.trackBrowseHome("即時新聞總覽", "更多-財訊", "", "", "", "");
                }
                // Passes currentPage, which starts at 0 and changes only in onPageSelected, so it
                // matches the page showing after the last selection.
                morePageListener.onMorePageSelected(currentPage);
            }
        });

        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single newline separates the two entries, which follow the tab order.
                String content = "數報新聞:採用AI解析公布財報數據，第一時間做出智能分析報導。\n" + "道瓊新聞:提供獨家APP即時道瓊中文新聞資訊。";
                String title = "新聞總覽";

                AnalyticsTracker.trackBrowseHome("即時新聞總覽", "說明", "", "", "", "");
                infoDialogListener.showInfo(title, content);
            }
        });
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        // The adapter passed in is ignored, and every view is scaled with the instance
        // ScaledScreenAdapter returns for this context.
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        scaledAdapter.adaptView(view.findViewById(R.id.ivNewsTitle));
        scaledAdapter.adaptView(view.findViewById(R.id.linearLayout9));
        scaledAdapter.adaptView(titleBar);
        scaledAdapter.adaptView(titleImage);
        scaledAdapter.adaptView(moreIcon);
        scaledAdapter.adaptView(infoIcon);
        scaledAdapter.adaptView(viewPager);

        scaledAdapter.adaptTextView(numbersTab);
        scaledAdapter.adaptTextView(djiTab);
    }

    @Override
    protected void onQuoteDisconnected() {
    };

    @Override
    protected void onDataReady() {
    };

    @Override
    public int getPid() {
        return 1;
    }

    @Override
    public String getSource() {
        // The same "2" is returned whichever tab is showing.
        String source = "2";

        return source;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parentFragment = getParentFragment();

        // The parent is checked before the activity. If both implement UsaMorePageListener, the
        // activity's reference overwrites the parent's.
        if (parentFragment instanceof UsaMorePageListener) {
            morePageListener = (UsaMorePageListener) parentFragment;
        }

        if (parentFragment instanceof UsaInfoDialogListener) {
            infoDialogListener = (UsaInfoDialogListener) parentFragment;
        }

        if (activity instanceof UsaMorePageListener) {
            morePageListener = (UsaMorePageListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only morePageListener is cleared, and infoDialogListener keeps its parent reference.
        morePageListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Pager Adapter
     */
    class UsaNewsPagerAdapter extends FragmentPagerAdapter {

        public UsaNewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages: 0 for numbers news and 1 for the other news tab.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getActivity().getString(R.string.mbkapp_string_view_news_category_usa_numbers_news);
                case 1:
                    return getActivity().getString(R.string.mbkapp_string_view_news_category_DJI_news);
            }
            return "？";
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to category index 3 and position 1 to index 4, so pager positions
            // and category indexes differ by 3.
            if (position == 0) {
                // 數報新聞
                usaNumbersFragment = DailyNewsHeadlineListFragmentInHomePage.newInstance(3, false);
                usaNumbersPresenter = usaNumbersFragment.getRefreshCallback();
                return usaNumbersFragment;

            } else if (1 == position) {
                // 道瓊新聞
                djiFragment = DailyNewsHeadlineListFragmentInHomePage.newInstance(4, false);
                djiPresenter = djiFragment.getRefreshCallback();

                return djiFragment;
            }

            return null;
        }

        /**
         * After a restore, super.instantiateItem returns the fragment already held by the manager
         * without calling getItem. The references are refreshed here so getHeadlinePresenter still
         * finds them. For example, once page 1 is restored, djiPresenter is set here even though
         * getItem never ran for it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0 && fragment instanceof DailyNewsHeadlineListFragmentInHomePage) {
                usaNumbersFragment = (DailyNewsHeadlineListFragmentInHomePage) fragment;
                usaNumbersPresenter = usaNumbersFragment.getRefreshCallback();
            } else if (1 == position && fragment instanceof DailyNewsHeadlineListFragmentInHomePage) {
                djiFragment = (DailyNewsHeadlineListFragmentInHomePage) fragment;
                djiPresenter = djiFragment.getRefreshCallback();
            }
            return fragment;
        }

        /**
         * Returns null for an index other than 0 or 1, or for a page not yet instantiated. The tab
         * click handlers check for that before calling.
         */
        public DailyNewsHeadlineListFragmentInHomePage.NewsRefreshCallback getHeadlinePresenter(int position) {
            if (position == 0) {
                return usaNumbersPresenter;
            } else if (1 == position) {
                return djiPresenter;
            }
            return null;
        }
    }

    /**
     * 更新 Tab 高亮
     */
    private void updateTabHighlight(int index) {
        // The selected tab gets the #6B86BC background and the other gets #283040. Any other index
        // leaves both colors unchanged.
        switch (index) {
            case 0: // 數報新聞
                numbersTab.setBackgroundColor(Color.parseColor("#6B86BC"));
                djiTab.setBackgroundColor(Color.parseColor("#283040"));
                break;
            case 1: // 道瓊新聞
                numbersTab.setBackgroundColor(Color.parseColor("#283040"));
                djiTab.setBackgroundColor(Color.parseColor("#6B86BC"));
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each position logs a fixed tab label under the same page name before currentPage is
            // updated.
            if (position == 0) {
                AnalyticsTracker.trackBrowseHome("即時新聞總覽", "新聞頁籤-數報", "", "", "", "");

            } else if (position == 1) {
                AnalyticsTracker.trackBrowseHome("即時新聞總覽", "新聞頁籤-財訊", "", "", "", "");

            }
            currentPage = position;
            updateTabHighlight(position);
        }
    };
}
