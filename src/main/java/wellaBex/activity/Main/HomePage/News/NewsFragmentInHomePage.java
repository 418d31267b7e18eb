/*
 * Shows a three-tab news area on the home page: three text tabs sit above a ViewPager, and its
 * adapter builds one headline-list fragment per tab, using category indexes 0, 1 and 2. A tab
 * click highlights its tab and moves the pager. Every page change, whether from a swipe or a
 * click, goes through pageChangeListener, which logs an analytics event, stores currentPage and
 * refreshes the highlight. The more and info icons forward to callbacks that onAttach takes from
 * the parent fragment or the host activity. setupListeners uses the views found in initViews, so
 * it depends on initViews having run first.
 */
package wellaBex.activity.Main.HomePage.News;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.wellaBex.R;

import app.AnalyticsTracker;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

/**
 * Implements NewsSourceProvider with fixed answers: getPid returns 1 and getSource returns "2",
 * whichever page is showing.
 */
public class NewsFragmentInHomePage extends MBkUIFragment
        implements DailyNewsHeadlineListFragmentInHomePage.NewsSourceProvider {

    private ViewPager viewPager;
    private NewsPagerAdapter pagerAdapter;
    private TextView numbersTab, financialTab, hotTab;
    private ImageView moreIcon, infoIcon;
    // 當前選中的分頁索引
    private int currentPage = 0;
    /**
     * Written only by selectionTracker. The listeners and getCurrentItem do not read it.
     */
    private int selectedPosition = 0;
    /**
     * Assigned in NewsPagerAdapter.getItem when the pager first creates the fragment for that
     * position.
     */
    private DailyNewsHeadlineListFragmentInHomePage numbersFragment;
    private DailyNewsHeadlineListFragmentInHomePage financialFragment;
    private DailyNewsHeadlineListFragmentInHomePage hotFragment;
    /**
     * Copied from the fragment arguments in onAttach through getMenuViewFlag. It is 0 when there
     * are no arguments or no "MainMenuViewFlag" key.
     */
    private int menuViewFlag;
    /**
     * Each callback is taken from its fragment right after that fragment is created in getItem. It
     * stays null until the pager asks for that page.
     */
    private DailyNewsHeadlineListFragmentInHomePage.NewsRefreshCallback numbersPresenter = null;
    private DailyNewsHeadlineListFragmentInHomePage.NewsRefreshCallback financialPresenter = null;
    private DailyNewsHeadlineListFragmentInHomePage.NewsRefreshCallback hotPresenter = null;

    public interface PlaceholderListener {
    }

    private PlaceholderListener placeholderListener = new PlaceholderListener() {
    };

    public interface NewsHostCallback {
    }

    /**
     * Receives the pager position, 0 to 2, that is showing when the more icon is tapped.
     */
    public interface MorePageListener {
        void onMoreClick(int position);
    }

    /**
     * Only the parent fragment can supply this, because onAttach never checks the activity for it.
     */
    public interface InfoDialogListener {
        void showInfo(String title, String message);
    }

    private NewsHostCallback hostCallback = null;

    private MorePageListener morePageListener = null;

    private InfoDialogListener infoDialogListener = null;

    // 只記錄選中的分頁位置，未註冊到 ViewPager
    private ViewPager.OnPageChangeListener selectionTracker = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
        }
    };

    public NewsFragmentInHomePage() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_other_dailynews_in_homepage;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        numbersTab = (TextView) view.findViewById(R.id.tvNumbersTitle);
        financialTab = (TextView) view.findViewById(R.id.tvFinancialTitle);
        hotTab = (TextView) view.findViewById(R.id.tvHotTitle);
        moreIcon = (ImageView) view.findViewById(R.id.ivMore);// 更多圖示
        infoIcon = (ImageView) view.findViewById(R.id.ivInfo);// 資訊圖示

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The child fragment manager keeps the page fragments nested under this fragment, so they
        // are saved and restored with it.
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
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
                // The highlight is set before the page change. setCurrentItem calls onPageSelected
                // only when the page actually changes, so tapping the tab that is already showing
                // just re-applies the same colors and logs nothing.
                updateTabHighlight(0);
                viewPager.setCurrentItem(0);
            }
        });

        financialTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabHighlight(1);
                viewPager.setCurrentItem(1);
            }
        });

        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabHighlight(2);
                viewPager.setCurrentItem(2);
            }
        });

        // 頁面滑動監聽
        this.viewPager.setOnPageChangeListener(pageChangeListener);

        // 更多圖示點擊
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics label comes from currentPage, but the callback receives
                // getCurrentItem(). They agree because currentPage is updated on every selection,
                // and both start at 0 before any selection.
                if (currentPage == 0) {

                    AnalyticsTracker.trackBrowseHome("即時新聞總覽", "更多-數報", "", "", "", "");
                } else if (currentPage == 1) {
                    AnalyticsTracker.trackBrowseHome("即時新聞總覽", "更多-財訊", "", "", "", "");
                } else if (currentPage == 2) {
                    AnalyticsTracker.trackBrowseHome("即時新聞總覽", "更多-人氣", "", "", "", "");
                }
                int selectedU = viewPager.getCurrentItem();
                morePageListener.onMoreClick(selectedU);
            }
        });

        // 資訊圖示點擊
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three numbered entries follow the tab order 0, 1, 2, and the blank line
                // between them comes from the double newline.
                String infoMsg = "1.數報新聞:採用AI人工智慧與自動化學習，即時產出高效率提煉出AI報導，搶先獲得第一手金融資訊與分析。\n\n"
                        + "2.財訊新聞:提供最資深權威的財經專業媒體財，作為您投資理財最好的參考依據。\n\n"
                        + "3.人氣新聞:提供最多人瀏覽的人氣新聞統計，讓您隨時能掌握大家最關心的發燒話題。";
                String title = "即時新聞總覽";
                AnalyticsTracker.trackBrowseHome("即時新聞總覽", "說明", "", "", "", "");
                // The title and message are passed as plain strings; the receiver decides how to
                // present them.
                infoDialogListener.showInfo(title, infoMsg);
            }
        });
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        // Ignores the adapter passed in and scales every view with the instance from
        // ScaledScreenAdapter for this context.
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        scaledAdapter.adaptView(view.findViewById(R.id.ivNewsTitle));
        scaledAdapter.adaptView(view.findViewById(R.id.linearLayout9));
        scaledAdapter.adaptView(infoIcon);
        scaledAdapter.adaptView(moreIcon);
        scaledAdapter.adaptView(viewPager);
        scaledAdapter.adaptTextView(numbersTab);
        scaledAdapter.adaptTextView(financialTab);
        scaledAdapter.adaptTextView(hotTab);
    }

    @Override
    protected void onDataReady() {
    };

    @Override
    protected void onQuoteDisconnected() {
    };

    @Override
    public void onPageRefresh() {
    };

    @Override
    public int getPid() {
        return 1;
    }

    @Override
    public String getSource() {
        return "2";
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments are read at attach time, so the flag reflects whatever Bundle was set
        // before the fragment was attached.
        this.menuViewFlag = getMenuViewFlag();
        Fragment parentFragment = getParentFragment();
        // The parent fragment is checked first and the activity second. If both implement
        // MorePageListener or NewsHostCallback, the activity's reference overwrites the parent's.
        if (parentFragment instanceof MorePageListener) {
            morePageListener = (MorePageListener) parentFragment;
        }
        if (parentFragment instanceof NewsHostCallback) {
            hostCallback = (NewsHostCallback) parentFragment;
        }
        if (parentFragment instanceof InfoDialogListener) {
            infoDialogListener = (InfoDialogListener) parentFragment;
        }
        if (activity instanceof MorePageListener) {
            morePageListener = (MorePageListener) activity;
        }
        if (activity instanceof NewsHostCallback) {
            hostCallback = (NewsHostCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only these two references are cleared. infoDialogListener keeps pointing at the parent
        // fragment after detach.
        morePageListener = null;
        hostCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pager Adapter
     */
    class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The three positions match the tabs: 0 numbers, 1 financial, 2 hot.
            return 3;
        }// 0數報 1財訊 2人氣

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // getActivity() is used for string lookup, so titles can only be resolved
                    // while the fragment is attached.
                    return getActivity().getString(R.string.mbkapp_string_view_news_category_numbers_news);
                case 1:
                    return getActivity().getString(R.string.mbkapp_string_view_news_category_financial_news);
                case 2:
                    return getActivity().getString(R.string.mbkapp_string_view_news_category_hot_news);
            }
            // Returned for any position outside 0 to 2.
            return "？";
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its manager has no fragment for that
            // position yet. A fragment restored from saved state is reused without reaching this
            // code, and then these fields are not assigned.
            if (position == 0) {
                // 數報
                numbersFragment = DailyNewsHeadlineListFragmentInHomePage.newInstance(0, false);
                numbersPresenter = numbersFragment.getRefreshCallback();
                return numbersFragment;

            } else if (1 == position) {
                // 財訊
                financialFragment = DailyNewsHeadlineListFragmentInHomePage.newInstance(1, false);
                financialPresenter = financialFragment.getRefreshCallback();
                return financialFragment;

            } else if (2 == position) {
                // 人氣
                hotFragment = DailyNewsHeadlineListFragmentInHomePage.newInstance(2, false);
                hotPresenter = hotFragment.getRefreshCallback();
                return hotFragment;
            }

            // Never reached from the pager, because getCount limits positions to 0 to 2.
            return null;
        }
    }

    /**
     * 更新 Tab 高亮
     */
    private void updateTabHighlight(int index) {
        // The selected tab gets the #6B86BC background and the other two get #283040. Any index
        // outside 0 to 2 leaves all colors unchanged.
        switch (index) {
            case 0: // 數報
                numbersTab.setBackgroundColor(Color.parseColor("#6B86BC"));
                financialTab.setBackgroundColor(Color.parseColor("#283040"));
                hotTab.setBackgroundColor(Color.parseColor("#283040"));
                break;
            case 1: // 財訊
                numbersTab.setBackgroundColor(Color.parseColor("#283040"));
                financialTab.setBackgroundColor(Color.parseColor("#6B86BC"));
                hotTab.setBackgroundColor(Color.parseColor("#283040"));
                break;
            case 2: // 人氣
                numbersTab.setBackgroundColor(Color.parseColor("#283040"));
                financialTab.setBackgroundColor(Color.parseColor("#283040"));
                hotTab.setBackgroundColor(Color.parseColor("#6B86BC"));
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
            // Each position logs its own tab label under the same page name, for example position
            // 1 logs the financial-tab event.
            if (position == 0) {
                AnalyticsTracker.trackBrowseHome("即時新聞總覽", "新聞頁籤-數報", "", "", "", "");
            } else if (position == 1) {
                AnalyticsTracker.trackBrowseHome("即時新聞總覽", "新聞頁籤-財訊", "", "", "", "");
            } else if (position == 2) {
                AnalyticsTracker.trackBrowseHome("即時新聞總覽", "新聞頁籤-人氣", "", "", "", "");
            }

            // This is stored before re-highlighting, so the more icon's analytics label always
            // matches the last selected page.
            currentPage = position;
            updateTabHighlight(position);
        }
    };

    private int getMenuViewFlag() {
        // A fragment created without arguments gets flag 0, the same as a missing key.
        Bundle args = getArguments();
        if (args == null)
            return 0;
        int flag = args.getInt("MainMenuViewFlag", 0);

        return flag;
    }
}
