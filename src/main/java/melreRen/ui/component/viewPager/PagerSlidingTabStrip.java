/*
 * A horizontally scrolling tab row tied to a ViewPager. setViewPager clears the SlidingTabStrip
 * child, installs TabPageChangeListener on the pager, and calls populateTabs. populateTabs builds
 * one tab view per adapter page and adds each one through addTab. While the pager moves, the
 * listener slides the strip's indicator, recolours the old and new titles, and scrolls this view
 * to keep the current tab in sight, then forwards every event to the listener given to
 * setOnPageChangeListener. Colours, text size, bold, scroll mode and indicator sizes are read once
 * from XML attributes in the constructor, and currentPosition records which tab is coloured as
 * selected.
 */
package melreRen.ui.component.viewPager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Tab width mode. attrValue is the integer used by the scrollMode XML attribute: SCROLLABLE
     * lets tabs wrap their content, and FIXED splits the measured width equally.
     */
    public enum TabScrollMode {
        SCROLLABLE(0), FIXED(1);
        final int attrValue;

        TabScrollMode(int attrValue) {
            this.attrValue = attrValue;
        }

        /**
         * Linear search over the constants; a value that matches neither attrValue yields null.
         */
        public static TabScrollMode getTabMode(int value) {
            for (TabScrollMode mode : values()) {
                if (value == mode.attrValue) {
                    return mode;
                }
            }
            return null;
        }
    }
    private static final TabScrollMode DEFAULT_SCROLL_MODE = TabScrollMode.SCROLLABLE;
    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private int tabTextViewId;
    private int tabLayoutResId;
    private int scrollPosition = 0;
    private OnPageChangeListener onPageChangeListener;
    /**
     * Last non-zero layout height, kept so that a row collapsed to zero height for a single page
     * can get its height back when the pager is set again with more pages.
     */
    private int savedHeight = 0;
    private ScreenAdapter tabTextStyler = null;
    private int tabPadding;

    /**
     * Page titles whose tab badge is shown; populateTabs compares each tab's exact title text
     * against this list.
     */
    private List<String> customTabTitles = new ArrayList<>();

    /**
     * When false, a pager with exactly one page collapses this view to zero height.
     */
    private boolean showPageForOne = false;

    private boolean boldTitle = false;

    private boolean showCustomBadges = false;
    /**
     * Index of the tab currently coloured as selected. updateTabColors reads it to decide whether
     * anything changed, and the page listener updates it after that call.
     */
    private int currentPosition = 0;

    private TabScrollMode scrollMode;

    private final int textColorNormal;
    private final int textColorSelected;
    private final int textSize;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollMode = DEFAULT_SCROLL_MODE;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        final float density = getResources().getDisplayMetrics().density;
        // 24 dp in pixels, e.g. 72 px at density 3; scrollToTab leaves this gap to the left of the
        // selected tab.
        tabPadding = (int) (24 * density);
        final TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip, 0, 0);
        // The useScaledAdapter attribute picks which ScreenAdapter styles tab text, icons and
        // badges; every tab builder below goes through tabTextStyler.
        tabTextStyler = atts.getBoolean(R.styleable.PagerSlidingTabStrip_useScaledAdapter, false) ?
                ScaledScreenAdapter.getScaledInstance(getContext()):
                ScreenAdapter.getInstance(getContext());

        this.textColorNormal = atts.getColor(R.styleable.PagerSlidingTabStrip_textColorNormal, getResources().getColor(R.color.defaultTextColor));
        this.textColorSelected = atts.getColor(R.styleable.PagerSlidingTabStrip_textColorSelected, getResources().getColor(R.color.defaultTextColor));
        // Defaults when the attributes are absent: text size 14, bold titles, indicator height 4
        // (scaled by density in SlidingTabStrip) and underline height 1.
        this.textSize =atts.getInteger(R.styleable.PagerSlidingTabStrip_textSize, 14);
        this.boldTitle = atts.getBoolean(R.styleable.PagerSlidingTabStrip_boldTitle,true);
        this.scrollMode = TabScrollMode.getTabMode(atts.getInt(R.styleable.PagerSlidingTabStrip_scrollMode, DEFAULT_SCROLL_MODE.attrValue));
        showCustomBadges = atts.getBoolean(R.styleable.PagerSlidingTabStrip_showCustomBadges,false);
        int indicatorColor = atts.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, BarTabBlockShowInfo.selectedColor);
        int indicatorHeight = atts.getInt(R.styleable.PagerSlidingTabStrip_selectedIndicatorHeight, 4);
        int underlineHeight = atts.getInt(R.styleable.PagerSlidingTabStrip_underlineHeight, 1);

        // The strip is the only direct child. All tab views are added to it, and it draws the
        // indicator and underline beneath them.
        tabStrip = new SlidingTabStrip(context, indicatorColor, indicatorHeight, underlineHeight);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * populateTabs passes the total tab count as idx. In FIXED mode each tab gets the measured
     * width divided by that count, e.g. 1080 px over 3 tabs gives 360 px each.
     */
    private void addTab(final int idx, final View tabView) {
        switch (scrollMode) {
            case FIXED:
                // Posted so the width is read after this view has been measured. The tab joins the
                // strip only when the runnable runs, so until then scrollToTab and the page
                // listener see no children and return. Posted runnables run in order, which keeps
                // the tabs in page order.
                post(new Runnable() {
                    @Override
                    public void run() {
                        int newTabWidth = getMeasuredWidth() / idx;
                        tabView.setLayoutParams(new FrameLayout.LayoutParams(newTabWidth, FrameLayout.LayoutParams.MATCH_PARENT));
                        tabStrip.addView(tabView);
                    }
                });
                break;
            case SCROLLABLE:
                tabView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
                tabStrip.addView(tabView);
                break;
        }
    }

    /**
     * Precondition: the pager already has an adapter and this view already has layout params,
     * since both are used without checks. Each tab is taken from the first source that gives one:
     * a custom layout when tabLayoutResId is non-zero, then createTabView, then createTextTab if
     * that returned null.
     */
    private void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tabView = null;
            TextView tabTitleView = null;
            if (tabLayoutResId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabTextViewId);
                tabTextStyler.adaptTextView(tabTitleView);
            }
            if (tabView == null) {
                tabView = createTabView(getContext());
            }
            if (tabView == null) {
                tabView = createTextTab(getContext());
            }
            // The tab itself is the title when it is a TextView; otherwise styleCustomTab looks up
            // R.id.tabTitle inside it and also styles the icon and badge.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            } else if (tabTitleView == null) {
                tabTitleView = (TextView) styleCustomTab(tabView);
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            // Badges are touched only when they are enabled, the tab has a R.id.tabBadge view and
            // a title list was set. A title found in customTabTitles shows its badge; every other
            // tab hides it.
            if(showCustomBadges && tabView.findViewById(R.id.tabBadge)!=null && customTabTitles.size()>0){
                // show badges on the custom titles supplied
                boolean isCustomTitle = customTabTitles.contains(tabTitleView.getText().toString());
                View view = tabView.findViewById(R.id.tabBadge);
                if (isCustomTitle){
                    view.setVisibility(View.VISIBLE);
                }
                else{
                    view.setVisibility(View.GONE);
                }
            }

            // Only the pager's current page starts in the selected colour; later changes go
            // through updateTabColors.
            tabTitleView.setTextColor(i == viewPager.getCurrentItem()?textColorSelected:textColorNormal);
            tabView.setOnClickListener(tabClickListener);
            addTab(count, tabView);
        }


        // A zero height is never saved, so after a collapse the earlier height stays in
        // savedHeight for a later rebuild.
        if(getLayoutParams().height != 0){
            savedHeight = getLayoutParams().height;
        }

        // With one page the row is hidden unless showPageForOne is set. For example, a 48 px
        // layout height is saved, set to 0 for one page, and set back to 48 when rebuilt with two
        // pages.
        if(true == showPageForOne || 1 != count) {
            getLayoutParams().height = savedHeight;
        } else{
            getLayoutParams().height = 0;
        }
    }

    /**
     * positionOffset is in pixels. The target x is the tab's left edge plus that offset, minus
     * tabPadding except for the first tab at rest; e.g. left 400, offset 60 and padding 72 give
     * 388. An empty strip or an out-of-range index is ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int extraOffset = positionOffset;
            int scrollAmountX = selectedChild.getLeft() + extraOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                scrollAmountX -= tabPadding;
            }

            // HorizontalScrollView clamps this to its scroll range, so negative or oversized
            // values stop at the ends.
            scrollTo(scrollAmountX, 0);
        }
    }

    /**
     * Sets the previous tab's title to the normal colour and the new one's to the selected colour,
     * using the R.id.tabTitle view inside each tab. A tab without that view is left unchanged.
     */
    private void updateTabColors(int oldSelectedIndex, int newSelectedIndex) {

        // if they are the same color don't change
        if (this.textColorNormal == this.textColorSelected) {
            return;
        }

        // An unchanged position means the colours are already right. Callers assign
        // currentPosition only after this call, so it still holds the old index here.
        if (this.currentPosition == newSelectedIndex){
            return;
        }
        if (this.tabStrip.getChildAt(oldSelectedIndex) != null && this.tabStrip.getChildAt(newSelectedIndex) != null){
            TextView tabTitleView;
            tabTitleView = (TextView)tabStrip.getChildAt(oldSelectedIndex).findViewById(R.id.tabTitle);
            if (tabTitleView != null){
                tabTitleView.setTextColor(this.textColorNormal);
            }

            tabTitleView = (TextView)tabStrip.getChildAt(newSelectedIndex).findViewById(R.id.tabTitle);
            if (tabTitleView != null){
                tabTitleView.setTextColor(this.textColorSelected);
            }

        }
    }

    /**
     * Drives the strip and the scroll from pager events and forwards every event, unchanged, to
     * onPageChangeListener.
     */
    private class TabPageChangeListener implements OnPageChangeListener {
        /**
         * Last scroll state reported by the pager; it starts at 0, which is SCROLL_STATE_IDLE.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            // During a drag, position is the page on the left, so the selected colour moves as
            // soon as that page changes.
            updateTabColors(currentPosition, position);
            currentPosition = position;

            tabStrip.setSelectedPage(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Turns the fractional offset into pixels of the current tab's width, e.g. 0.5 of a
            // 200 px tab gives 100 px, so the scroll tracks the drag.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While a drag or settle is running, onPageScrolled already moves the indicator and
            // colours, so this jumps directly only when the pager is idle.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                updateTabColors(currentPosition, position);
                currentPosition = position;

                tabStrip.setSelectedPage(position, 0F);
                scrollToTab(position, 0);
            }

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Easy way for Activities/Fragments to update the tabs' text based on a {@link PagerAdapter}'s {@link PagerAdapter#getPageTitle(int)} values.
     */
    public void updateTabTitles() {
        // Before setViewPager there are no tabs to update.
        if (viewPager == null) {
            return;
        }

        // Titles are re-read from the adapter for each existing tab index. The adapter count must
        // not have dropped below the tab count, and each tab must contain a R.id.tabTitle view.
        int tabStripChildCount = tabStrip.getChildCount();
        for (int i = 0; i < tabStripChildCount; i++) {
            View tabView = tabStrip.getChildAt(i);
            TextView tabTitleView = (TextView) tabView.findViewById(R.id.tabTitle);
            tabTitleView.setText(viewPager.getAdapter().getPageTitle(i));
        }
    }

    /**
     * Create a tab view to hold our tab title text, inflated from the default tab layout.
     *
     * @param context Context for the view.
     * @return the tab view
     */
    protected View createTabView(Context context) {
        // Inflated without attaching, so addTab can set the layout params before adding it. An
        // override that returns null makes populateTabs fall back to createTextTab.
        return LayoutInflater.from(getContext()).inflate(R.layout.default_tab_layout, tabStrip, false);
    }

    /**
     * Creates a plain text tab, used when no tab view could be created.
     */
    protected TextView createTextTab(Context context){
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        tabTextStyler.adaptTextViewText(textSize, textView);

        if (boldTitle){
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        final float density = getResources().getDisplayMetrics().density;

        // 16 dp of horizontal padding, e.g. 48 px at density 3; vertical padding is zero because
        // the tab fills the strip's height.
        final int padding = (int) (16 * density);
        textView.setPadding(padding, 0, padding, 0);

        return textView;
    }

    /**
     * Precondition: tabView contains a TextView with id R.id.tabTitle. The icon and badge are
     * passed to the styler as found, and the title is returned so populateTabs can set its text
     * and colour.
     */
    protected View styleCustomTab(View tabView) {
        TextView tabTitle = (TextView)tabView.findViewById(R.id.tabTitle);
        View tabIcon = tabView.findViewById(R.id.tabIcon);
        View tabBadge = tabView.findViewById(R.id.tabBadge);

        tabTextStyler.adaptView(tabIcon);
        tabTextStyler.adaptView(tabBadge);

        tabTextStyler.adaptTextViewText(textSize, tabTitle);
        if (boldTitle){
            tabTitle.setTypeface(Typeface.DEFAULT_BOLD);
        }

        return tabTitle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Now try and scroll to the correct position
        if (viewPager != null) {
            // Restores the scroll to the current page when re-attached. If FIXED tabs have not
            // been added yet, scrollToTab returns early.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Set the tab titles that should show a badge
     */
    public void setCustomList(List<String> titles){
        // Copies the titles. Badge visibility is computed only in populateTabs, so the change
        // shows after the next setViewPager.
        customTabTitles.clear();
        customTabTitles.addAll(titles);
    }

    /**
     * This listener receives every pager event after the tab row has handled it; the pager's own
     * listener slot is taken by this view.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    /**
     * Set the behaviour when only a single page is present
     *
     * @param show true to show the UI
     */
    public void setShowPageForOne(boolean show){
        // Read only in populateTabs, so set it before setViewPager.
        this.showPageForOne = show;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again rebuilds the row; passing null leaves
        // the row empty.
        this.tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Replaces any single listener set earlier on the pager through
            // setOnPageChangeListener.
            viewPager.setOnPageChangeListener(new TabPageChangeListener());
            populateTabs();
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The clicked view is matched by identity among the strip's children to find its page
            // index. The click is reported to the analytics helper once on either path.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
