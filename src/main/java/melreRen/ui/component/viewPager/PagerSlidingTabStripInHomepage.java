/*
 * A simpler tab row for a ViewPager. setViewPager clears the SlidingTabStrip, registers
 * HomepagePageChangeListener and builds one tab per page in populateTabs. Tabs always use the
 * default text colour and a fixed background colour, with no selected-colour switching and no
 * badges; only the strip's indicator and this view's scroll follow the pager. Text is sized
 * through ScreenAdapter.getInstance with the context cast to Activity, so the view must be created
 * with an Activity context.
 */
package melreRen.ui.component.viewPager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;
import layout.ScreenAdapter;

public class PagerSlidingTabStripInHomepage extends HorizontalScrollView {

    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private int tabTextViewId;
    private int tabLayoutResId;
    private OnPageChangeListener onPageChangeListener;
    private int savedHeight = 0;
    private int tabPadding;

    public PagerSlidingTabStripInHomepage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStripInHomepage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        final float density = getResources().getDisplayMetrics().density;
        // 24 dp in pixels; scrollToTab leaves this gap to the left of the selected tab.
        tabPadding = (int) (24 * density);

        // Uses SlidingTabStrip's fixed default indicator colour and heights instead of XML
        // attributes.
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    /**
     * Preconditions: the pager has an adapter and this view has layout params. A custom layout is
     * inflated only when tabLayoutResId is non-zero; otherwise createTextTab supplies the tab, and
     * that tab is its own title view.
     */
    private void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new HomepageTabClickListener();

        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tabView = null;
            TextView tabTitleView = null;
            if (tabLayoutResId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabTextViewId);
                ScreenAdapter.getInstance((Activity) getContext()).adaptTextViewText(14.0, tabTitleView);
            }
            if (tabView == null) {
                tabView = createTextTab(getContext());
            }
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }
            tabTitleView.setText(adapter.getPageTitle(i));

            tabTitleView.setTextColor(getResources().getColor(R.color.defaultTextColor));
            String tabBgColor = "#FF6B86BC";
            tabTitleView.setBackgroundColor(Color.parseColor(tabBgColor));
            tabView.setOnClickListener(tabClickListener);
            // Tabs wrap their content width and fill the strip's height; this variant has no
            // fixed-width mode.
            tabStrip.addView(tabView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }

		// A non-zero height is remembered, so a row collapsed for one page can get it back later.
		int height = getLayoutParams().height;
		if(height != 0 && savedHeight != height){
			savedHeight = height;
		}

		// Exactly one page always hides the row, with no option to keep it. For example, a 48 px
		// row becomes 0 for one page and 48 again when rebuilt with more pages.
		if(1 == count){
			getLayoutParams().height = 0;
		} else{
			getLayoutParams().height = savedHeight;
		}

    }

    /**
     * Scroll x is the tab's left edge plus the pixel offset, minus tabPadding except for the first
     * tab at rest; e.g. left 300, offset 0 and padding 48 give 252. Invalid indices are ignored,
     * and scrollTo clamps to the scroll range.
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

            scrollTo(scrollAmountX, 0);
        }
    }

    /**
     * Moves the indicator and scroll with the pager and forwards every event to
     * onPageChangeListener; scrollState starts at 0, the idle state.
     */
    private class HomepagePageChangeListener implements OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setSelectedPage(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Fraction of the current tab's width in pixels, e.g. 0.25 of 240 px gives 60.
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
            // During a drag or settle, onPageScrolled has already placed the indicator, so only a
            // selection made while idle jumps directly.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelectedPage(position, 0F);
                scrollToTab(position, 0);
            }

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }
    }
    protected TextView createTextTab(Context context){
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Fixed text size 14, bold type and 16 dp horizontal padding, e.g. 32 px at density 2.
        ScreenAdapter.getInstance((Activity) getContext()).adaptTextViewText(14.0, textView);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        textView.setTextColor(getResources().getColor(R.color.defaultTextColor));
        final float density = getResources().getDisplayMetrics().density;
        final int padding = (int) (16 * density);
        textView.setPadding(padding, 0, padding, 0);

        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Now try and scroll to the correct position
        if (viewPager != null) {
            // Restores the scroll to the pager's current page after re-attaching.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first makes repeat calls rebuild the row, and null leaves it empty. The pager's
        // single listener slot is replaced by this view's listener.
        this.tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new HomepagePageChangeListener());
            populateTabs();
        }
    }

    private class HomepageTabClickListener implements OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // An identity match among the strip's children gives the page index; the click is
            // reported to the analytics helper once on either path.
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
