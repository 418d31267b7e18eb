/*
 * Builds a row of clickable text tabs from a caller-supplied config, either spread across the
 * width or laid out in a horizontal scroller. A caller passes the config and a click listener to
 * bind(), which returns a callback; the caller may set a width and height and then calls refresh()
 * to clear and rebuild the tabs. Tapping a tab recolours every tab in the active container and
 * reports the tapped index. Both build paths need the text styler that setTextSizeAndLayoutParams
 * supplies.
 */
package melreRen.ui.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIView;

public class HorizontalScrollLayout extends MBkUIView {

    /**
     * The tag set at build time gives the tab's index, and the active container is chosen from the
     * config at click time.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            LinearLayout container = config.isScrollable() ? scrollContainer : fixedContainer;
            int itemCount = container.getChildCount();
            // An index outside the current children changes no colours and fires no listener.
            if (index >=0 && index < itemCount) {
                TextView tab;
                for (int i = 0; i < itemCount; ++i) {
                    tab = (TextView) container.getChildAt(i);
                    if (index == i) {
                        tab.setTextColor(config.getSelectedColor());
                        // The listener is called once, for the tapped tab, while the loop is still
                        // recolouring the others.
                        if (listener != null) {
                            listener.onTabClick(index);
                        }
                    } else {
                        tab.setTextColor(config.getNormalColor());
                    }
                }
            }
            // The click is reported to the analytics tracker on every tap, whether or not the
            // index was valid.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    private Context context = null;
    private LinearLayout titleContainer = null;
    private HorizontalScrollView scrollView = null;
    private LinearLayout scrollContainer = null;
    private LinearLayout fixedContainer = null;
    private ScreenAdapter textStyler = null;
    private String[] tabNames = null;
    /**
     * These stay zero until the callback sets them; refresh() uses the display size when either
     * one is not positive.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    protected TabConfig config = null;
    protected OnTabClickListener listener = null;
    /**
     * Handed out by bind(). Its setters only store sizes, which take effect at the next refresh().
     */
    protected TabCallback callback = new TabCallback() {

        @Override
        public void setWidth(int width) {
            screenWidth = width;
        }

        @Override
        public void setHeight(int height) {
            screenHeight = height;
        }

        // Does nothing until bind() supplied a config with items. Both containers are cleared
        // before the tabs are rebuilt.
        @Override
        public void refresh() {
            if (config == null || config.getItems() == null) {
                return;
            }
            titleContainer.setBackgroundColor(config.getBackgroundColor());
            titleContainer.setAlpha(config.getBackgroundAlpha());
            // For example, if the width is set to 720 but the height is never set, both are
            // replaced by the display's pixel size.
            if (screenHeight <= 0 || screenWidth <= 0) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            }
            fixedContainer.removeAllViews();
            scrollContainer.removeAllViews();
            if (!config.isScrollable()) {
                buildFixedTabs();
            } else {
                buildScrollTabs();
            }
        }
    };

    public HorizontalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void buildScrollTabs() {
        fixedContainer.setVisibility(GONE);
        // The paint uses the scaled font size, so measureText gives each title's width in pixels
        // at that size.
        int fontSize = textStyler.scaleFontSize(config.getFontScale());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        // The starting width divides the screen width by the configured item count, not by the
        // array length. For example, 1080 / 4 gives 270, and a title measuring 300 at font size 40
        // raises it to 340; it is never lowered afterwards. A zero count divides to infinity, and
        // the cast gives Integer.MAX_VALUE.
        int minWidth = (int) (screenWidth / config.getItemCount());
        tabNames = config.getItems();
        int count = tabNames.length;
        TextView tab;
        float tabWidth;
        LinearLayout.LayoutParams params;
        for (int i = 0; i < count; ++i) {
            tab = new TextView(getContext());
            tab.setText(tabNames[i]);
            tab.setTextColor(config.getNormalColor());
            textStyler.adaptTextViewText(config.getFontScale(), tab);
            tabWidth = paint.measureText(tabNames[i]);
            // widen the tab (and the ones after it) when its text does not fit
            if (tabWidth > minWidth) {
                minWidth = (int) (tabWidth + fontSize);
            }
            params = new LinearLayout.LayoutParams(minWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            tab.setLayoutParams(params);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(tabClickListener);
            // The click listener reads this index back.
            tab.setTag(i);
            scrollContainer.addView(tab);
        }
        int index = config.getSelectedIndex();
        // The selected index is range-checked, so -1 or a value past the last tab leaves every tab
        // in the normal colour.
        if (index >= 0 && index < count) {
            TextView selectedTab = (TextView) scrollContainer.getChildAt(index);
            selectedTab.setTextColor(config.getSelectedColor());
        }
    }

    public void buildFixedTabs() {
        scrollView.setVisibility(GONE);
        // The weight sum comes from the configured item count and each tab has weight 1, so each
        // tab's share is 1 / item count; when the counts match, the tabs split the row evenly.
        fixedContainer.setWeightSum((float) config.getItemCount());
        tabNames = config.getItems();
        int count = tabNames.length;
        LinearLayout.LayoutParams params;
        TextView tab;
        for (int i = 0; i < count; ++i) {
            tab = new TextView(getContext());
            tab.setText(tabNames[i]);
            tab.setTextColor(config.getNormalColor());
            textStyler.adaptTextViewText(config.getFontScale(), tab);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            tab.setLayoutParams(params);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(tabClickListener);
            tab.setTag(i);

            fixedContainer.addView(tab);
        }
        int index = config.getSelectedIndex();
        if (index >= 0 && index < count) {
            TextView selectedTab = (TextView) fixedContainer.getChildAt(index);
            selectedTab.setTextColor(config.getSelectedColor());
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.horizontal_scroll_layout;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        // Both tab containers are emptied of any children from the layout, so only generated tabs
        // remain.
        titleContainer = (LinearLayout) findViewById(R.id.title_container);
        fixedContainer = (LinearLayout) findViewById(R.id.fixed_tab_container);
        fixedContainer.removeAllViews();
        scrollView = (HorizontalScrollView) findViewById(R.id.tab_scroll_view);
        scrollContainer = (LinearLayout) findViewById(R.id.scroll_tab_container);
        scrollContainer.removeAllViews();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setTextSizeAndLayoutParams(ScreenAdapter layoutAdapter) {
        // This is the only place the text styler is set; buildScrollTabs and buildFixedTabs
        // dereference it.
        this.textStyler = layoutAdapter;
    }

    @Override
    protected void onLoggedIn() {

    }

    @Override
    public void onLoginReset() {

    }

    @Override
    protected void onConnected() {

    }

    /**
     * Replaces any earlier config and listener; the same callback instance is returned each time.
     */
    public TabCallback bind(TabConfig config, OnTabClickListener listener) {
        this.config = config;
        this.listener = listener;
        return callback;
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    public interface TabCallback {
        void setWidth(int width);
        void setHeight(int height);
        void refresh();
    }

    /**
     * getItemCount is a double separate from getItems().length and sets the width shares and
     * weight sum. isScrollable returns a boxed Boolean, which refresh and the click handler unbox.
     */
    public interface TabConfig {
        String[] getItems();
        double getFontScale();
        double getItemCount();
        int getNormalColor();
        int getSelectedIndex();
        int getSelectedColor();
        Boolean isScrollable();

        float getBackgroundAlpha();
        int getBackgroundColor();
    }
}
