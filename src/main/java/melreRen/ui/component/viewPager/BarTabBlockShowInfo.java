/*
 * Builds a bar with three child containers: a row of text tabs, a row of tick figures and a row of
 * open, close, high, low and volume figures. bindData clears the tabs and applies the provider's
 * per-field visibility to both figure rows. It then copies the style's colors into the static
 * color fields, sets the background and adds one tab per string. Selection runs from
 * selectPosition into selectTab, which recolors tabs and can simulate a click so that
 * TabClickHandler asks the TabSelectListener. getTickInfoTextView and getTaDetailTextView each
 * hide the other two containers and return a holder over their value views, and showTabContainer
 * switches back to the tabs.
 */
package melreRen.ui.component.viewPager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;

import melreRen.fragment.QuotePageViewFragment.PageInfo;
import melreRen.fragment.QuotePageViewFragment.PageInfo.TickVisibility;
import melreRen.fragment.QuotePageViewFragment.TabStyle;
import melreRen.fragment.QuotePageViewFragment.TaTrackDetailTextViewHolder;
import melreRen.fragment.QuotePageViewFragment.TaTrackDetailTextViewHolder.TaVisibility;

/**
 * tab条，也可切换为显示涨跌信息或ta数据的文字条
 */

public class BarTabBlockShowInfo extends LinearLayout {

    /**
     * Static, like normalColor and defaultSize, so a bindData call on any instance replaces the
     * value used by every instance.
     */
    public static int selectedColor = 0xFF32C5FF; // 选中时的文字颜色

    /**
     * Applied to every tab as it is added, to the previously selected tab when selectTab moves the
     * selection, and to views from createSizedTextView.
     */
    public static int normalColor = Color.GRAY; // 非选中时的文字颜色

    /**
     * This class only assigns it, from tabStyle.height in bindData.
     */
    public static int defaultSize; // 默认的字体大小

    //--------几个常用属性结束--------

    public int itemLayoutId = R.layout.barTabItem; // item的布局id

    /**
     * selectTab and addTabs look this id up inside each tab, so an inflated item layout must
     * contain a TextView with this id.
     */
    public int textViewId = R.id.barTabText; // tab 中显示文字的 TextView id

    /**
     * Its children are the tabs in items order, so a child index equals a tab position; selectTab
     * and TabClickHandler both rely on this.
     */
    public final SlidingTabBlock tabContainer;

    public ArrayList<String> items;

    /**
     * Stays -1 until addTabs sets it to 0; selectTab records a new index only when it is not -1.
     */
    public int selectedIndex = -1;

    /**
     * True only while selectTab's simulated performClick runs; onClick passes it to the listener
     * and then clears it.
     */
    public boolean ignoreClick = false;

    public TabSelectListener tabSelectListener;

    public TabVisibilityProvider visibilityProvider;


    // 涨跌相关
    public final LinearLayout tendencyContainer;
    public TextView priceValue,priceLabel;
    public TextView changeValue;
    public TextView ratioValue;
    public TextView turnoverValue;
    public TextView volumeValue,volumeLabel;
    public TextView averageValue,averageLabel;
    /**
     * Holds only the six value views, not the labels, and is what getTickInfoTextView returns.
     */
    public PageInfo tickInfoViews;

    // ta 数据相关
    public final LinearLayout taContainer;
    public TextView openValue, openLabel, closeValue, closeLabel, highValue, highLabel, lowValue, lowLabel, volumeTaValue, volumeTaLabel;
    /**
     * Holds the five value views in the order open, close, high, low, volume; the labels are not
     * included.
     */
    public TaTrackDetailTextViewHolder taDetailViews;



    /**
     * Must be non-null before addTabs runs, because addTabs reads its padding fields without a
     * check.
     */
    public TabStyle tabStyle;

    public BarTabBlockShowInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each container is created and assigned before its init method runs, because those methods
     * add their views straight into tendencyContainer and taContainer.
     */
    public BarTabBlockShowInfo(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        this.setHorizontalScrollBarEnabled(false);


        // One params object with weight 1 serves all three containers; the GONE ones take no
        // space, so the one left visible gets the whole bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);

        tabContainer = new SlidingTabBlock(context);
        tabContainer.setGravity(Gravity.CENTER);
        this.addView(tabContainer, layoutParams);

        tendencyContainer = new LinearLayout(context);
        this.addView(tendencyContainer, layoutParams);
        tendencyContainer.setVisibility(View.GONE);
        initTendencyViews(context);


        taContainer = new LinearLayout(context);
        this.addView(taContainer, layoutParams);
        taContainer.setVisibility(View.GONE);

        initTaDetailViews(context);
    }


    /**
     * Adds five label/value pairs at wrap_content width; each posted runnable later switches a
     * view to width 0 with weight 1 for a label and 2 for a value. With all ten visible the
     * weights total 15, so each label gets 1/15 and each value 2/15 of the row, and a pair hidden
     * through setTaBarTextsVisibility drops out of that total.
     */
    private void initTaDetailViews(Context context) {
        // 開
        openLabel = createSingleLineTextView(context);
        openLabel.setText("開:");
        openLabel.setPadding(2, 8, 2, 8);
        taContainer.addView(openLabel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The runnable runs after the current message, so until then the view measures at
        // wrap_content. The cast holds because LinearLayout.addView with a width and height
        // creates LinearLayout.LayoutParams.
        openLabel.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) openLabel.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                openLabel.setLayoutParams(layoutParams);
            }
        });

        openValue = createSingleLineTextView(context);
        openValue.setText("-");
        openValue.setPadding(2, 8, 0, 8);
        taContainer.addView(openValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        openValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) openValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2;
                openValue.setLayoutParams(layoutParams);
            }
        });

        // 收
        closeLabel = createSingleLineTextView(context);
        closeLabel.setText("收:");
        closeLabel.setPadding(2, 8, 2, 8);
        taContainer.addView(closeLabel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        closeLabel.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) closeLabel.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                closeLabel.setLayoutParams(layoutParams);
            }
        });

        closeValue = createSingleLineTextView(context);
        closeValue.setText("-");
        closeValue.setPadding(2, 8, 2, 8);
        taContainer.addView(closeValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        closeValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) closeValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2;
                closeValue.setLayoutParams(layoutParams);
            }
        });

        // 高
        highLabel = createSingleLineTextView(context);
        highLabel.setText("高:");
        highLabel.setPadding(2, 8, 2, 8);
        taContainer.addView(highLabel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        highLabel.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) highLabel.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                highLabel.setLayoutParams(layoutParams);
            }
        });

        highValue = createSingleLineTextView(context);
        highValue.setText("-");
        highValue.setPadding(2, 8, 2, 8);
        taContainer.addView(highValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        highValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) highValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2;
                highValue.setLayoutParams(layoutParams);
            }
        });

        // 低
        lowLabel = createSingleLineTextView(context);
        lowLabel.setText("低:");
        lowLabel.setPadding(2, 8, 2, 8);
        taContainer.addView(lowLabel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lowLabel.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) lowLabel.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                lowLabel.setLayoutParams(layoutParams);
            }
        });

        lowValue = createSingleLineTextView(context);
        lowValue.setText("-");
        lowValue.setPadding(2, 8, 2, 8);
        taContainer.addView(lowValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lowValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) lowValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2;
                lowValue.setLayoutParams(layoutParams);
            }
        });

        // 量
        volumeTaLabel = createSingleLineTextView(context);
        volumeTaLabel.setText("量:");
        volumeTaLabel.setPadding(2, 8, 2, 8);
        taContainer.addView(volumeTaLabel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        volumeTaLabel.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) volumeTaLabel.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                volumeTaLabel.setLayoutParams(layoutParams);
            }
        });

        volumeTaValue = createSingleLineTextView(context);
        volumeTaValue.setText("-");
        volumeTaValue.setPadding(2, 8, 2, 8);
        taContainer.addView(volumeTaValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        volumeTaValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) volumeTaValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2;
                volumeTaValue.setLayoutParams(layoutParams);
            }
        });

        taDetailViews = new TaTrackDetailTextViewHolder(openValue, closeValue, highValue, lowValue, volumeTaValue);
    }


    /**
     * Lays out price, price label, change, ratio, turnover, volume label and value, and average
     * label and value, in that order, with the same post-then-weight step as the TA row. The
     * weights are 2, 1, 2, 2.5, 2, 1, 1, 1 and 2, a total of 14.5, so with all visible the ratio
     * view gets 2.5/14.5 of the width.
     */
    private void initTendencyViews(Context context) {
        // 价
        priceValue = createSingleLineTextView(context);
        priceValue.setText("-");
        priceValue.setPadding(2, 8, 2, 8);
        tendencyContainer.addView(priceValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        priceValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) priceValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2;
                priceValue.setLayoutParams(layoutParams);
            }
        });

        // Added after priceValue, so the label appears to the right of the price it names.
        priceLabel = createSingleLineTextView(context);
        priceLabel.setText("價 ");
        priceLabel.setPadding(2, 8, 2, 8);
        tendencyContainer.addView(priceLabel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        priceLabel.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) priceLabel.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                priceLabel.setLayoutParams(layoutParams);
            }
        });

        changeValue = createSingleLineTextView(context);
        changeValue.setText("-");
        changeValue.setPadding(2, 8, 2, 8);
        tendencyContainer.addView(changeValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        changeValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) changeValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2;
                changeValue.setLayoutParams(layoutParams);
            }
        });


        // 不设初始文字
        ratioValue = createSingleLineTextView(context);
        ratioValue.setPadding(2, 8, 2, 8);
        tendencyContainer.addView(ratioValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ratioValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) ratioValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2.5f;
                ratioValue.setLayoutParams(layoutParams);
            }
        });

        turnoverValue = createSingleLineTextView(context);
        turnoverValue.setPadding(2, 8, 2, 8);
        tendencyContainer.addView(turnoverValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        turnoverValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) turnoverValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2;
                turnoverValue.setLayoutParams(layoutParams);
            }
        });


        // 量的label
        volumeLabel = createSingleLineTextView(context);
        volumeLabel.setText("量 ");
        volumeLabel.setPadding(8, 8, 2, 8);
        tendencyContainer.addView(volumeLabel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        volumeLabel.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) volumeLabel.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                volumeLabel.setLayoutParams(layoutParams);
            }
        });

        // 量
        volumeValue = createSingleLineTextView(context);
        volumeValue.setText("-");
        volumeValue.setPadding(2, 8, 2, 8);
        tendencyContainer.addView(volumeValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        volumeValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) volumeValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                volumeValue.setLayoutParams(layoutParams);
            }
        });


        // 均 文字label
        averageLabel = createSingleLineTextView(context);
        averageLabel.setText("均 ");
        averageLabel.setPadding(2, 8, 2, 8);
        tendencyContainer.addView(averageLabel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        averageLabel.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) averageLabel.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                averageLabel.setLayoutParams(layoutParams);
            }
        });

        // 均
        averageValue = createSingleLineTextView(context);
        averageValue.setText("-");
        averageValue.setPadding(2, 8, 2, 8);
        tendencyContainer.addView(averageValue, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        averageValue.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) averageValue.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 2;
                averageValue.setLayoutParams(layoutParams);
            }
        });


        // The constructor receives change before price, and setTendencyBarTextsVisibility likewise
        // maps firstVisibility to the change and secondVisibility to the price.
        tickInfoViews = new PageInfo(changeValue, priceValue, ratioValue, turnoverValue, volumeValue, averageValue);
    }

    /**
     * 选中指定位置的tab
     **/
    private void selectTab(int offset, int positionOffseatPixels, boolean update) {
        // Recolors the target tab and, when update is false, simulates a click on it. Trace with
        // selectedIndex 0 and selectPosition(2, false): tab 2 turns selectedColor and performClick
        // runs onClick. If the listener accepts, the nested selectPosition(2, true) resets tab 0
        // to normalColor and sets selectedIndex to 2, so this outer call then returns at the
        // equality check. If the listener refuses, this call still resets tab 0 and records 2.
        final int tabCount = tabContainer.getChildCount();

        // Positions are checked against the tab views, not items, so this also guards calls made
        // before the tabs are added.
        if (tabCount == 0 || offset < 0 || offset >= tabCount) {
            return;
        }

        final View selectedTab = tabContainer.getChildAt(offset);
        if (selectedTab != null) {
            TextView selectTabTextView = (TextView) selectedTab.findViewById(textViewId);

            selectTabTextView.setTextColor(selectedColor);

            // performClick dispatches synchronously, so the listener and any nested selectPosition
            // run before the next line, with ignoreClick set to true.
            if (!update) { // 非主动选中,则触发点击
                ignoreClick = true;
                selectedTab.performClick();
            }

            // When selectedIndex is still -1 the new tab is colored but its position is not
            // recorded, and no earlier tab is recolored.
            if (-1 != selectedIndex) {
                if (offset == selectedIndex) {
                    return;
                }

                View childView = tabContainer.getChildAt(selectedIndex);
                TextView textView = (TextView) childView.findViewById(textViewId);
                textView.setTextColor(normalColor);
                selectedIndex = offset;
            }
        }

    }

    /**
     * 设置背景色或背景
     */
    private void applyBackground() {
        // A nonzero type is passed as a background color; otherwise a nonzero paddingRight is
        // passed as a background resource. When both are 0 the existing background is kept.
        if (tabStyle == null) {
            return;
        }

        if (tabStyle.type != 0) {
            setBackgroundColor(tabStyle.type);
        } else if (tabStyle.paddingRight != 0) {
            setBackgroundResource(tabStyle.paddingRight);
        }

    }

    /**
     * Each label shares its value's visibility field, so a field is always shown or hidden as a
     * whole pair.
     */
    private void setTaBarTextsVisibility(TaVisibility visibility){
        openLabel.setVisibility(visibility.openVisibility);
        openValue.setVisibility(visibility.openVisibility);

        closeLabel.setVisibility(visibility.closeVisibility);
        closeValue.setVisibility(visibility.closeVisibility);

        highLabel.setVisibility(visibility.highVisibility);
        highValue.setVisibility(visibility.highVisibility);

        lowLabel.setVisibility(visibility.lowVisibility);
        lowValue.setVisibility(visibility.lowVisibility);

        volumeTaLabel.setVisibility(visibility.volVisibility);
        volumeTaValue.setVisibility(visibility.volVisibility);
    }

    private void setTendencyBarTextsVisibility(TickVisibility tv){
        priceValue.setVisibility(tv.secondVisibility);
        // priceLabel follows the change's visibility (first), not the price's (second), so hiding the change also
        // hides the price label.
        priceLabel.setVisibility(tv.firstVisibility);

        changeValue.setVisibility(tv.firstVisibility);

        ratioValue.setVisibility(tv.thirdVisibility);

        turnoverValue.setVisibility(tv.fourthVisibility);

        volumeLabel.setVisibility(tv.fifthVisibility);
        volumeValue.setVisibility(tv.fifthVisibility);

        averageLabel.setVisibility(tv.sixthVisibility);
        averageValue.setVisibility(tv.sixthVisibility);
    }

    /**
     * Used by addTabs only when itemLayoutId is 0. It sizes the text through the screen adapter at
     * 15.0 instead of the textSize that addTabs receives.
     */
    protected TextView createSizedTextView(Context context) {
        TextView retTextView = new TextView(context);
        retTextView.setGravity(Gravity.CENTER);

        // The view's context must be an Activity, or this cast throws ClassCastException.
        ScaledScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance((Activity) getContext());
        screenAdapter.adaptTextViewText(15.0, retTextView);
        retTextView.setTextColor(normalColor);
        retTextView.setGravity(Gravity.CENTER);

        return retTextView;
    }

    protected TextView createSingleLineTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setTextColor(Color.WHITE);
        // Uniform auto-size in unit 1, TypedValue.COMPLEX_UNIT_DIP, from 15 down to 1 in steps of
        // 1, so with maxLines 1 the text shrinks until it fits the weighted width.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, 15, 1, 1);
        return textView;
    }

    /**
     * 按items添加tab
     **/
    public void addTabs(double textSize) {

        // A single handler serves every tab and finds the clicked tab by its position in
        // tabContainer.
        TabClickHandler clickHandler = new TabClickHandler();

        // items must be non-null here; bindData checks this, but a direct call does not. Tabs are
        // appended without clearing tabContainer, so only bindData's removeAllViews prevents
        // duplicates.
        int itemCount = this.items.size();

        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // Half of each padding value goes on both sides, so paddingLeft 10 gives 5 per side and a
        // 10 gap between neighboring tabs. Integer division turns 7 into 3 per side.
        int marginX = tabStyle.paddingLeft / 2;
        int marginY = tabStyle.paddingTop / 2;
        tabLayoutParams.setMargins(marginX, marginY, marginX, marginY);

        for (int i = 0; i < itemCount; i++) {
            View item = null;
            TextView textView = null;
            // An inflated item has its TextView found by textViewId and sized to textSize. Without
            // a layout id, the created TextView itself serves as both item and text view.
            if (itemLayoutId != 0) {
                item = LayoutInflater.from(getContext()).inflate(itemLayoutId, tabContainer, false);
                textView = (TextView) item.findViewById(textViewId);
                ScaledScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance((Activity) getContext());
                screenAdapter.adaptTextViewText(textSize, textView);
            }
            if (item == null) {
                item = createSizedTextView(getContext());
            }
            if (textView == null && item instanceof TextView) {
                textView = (TextView) item;
            }
            // textView is null if an inflated layout lacks textViewId and its root is not a
            // TextView, and this call would then throw.
            textView.setText(items.get(i));
            textView.setTextColor(normalColor);
            textView.setGravity(Gravity.CENTER);
            item.setOnClickListener(clickHandler);
            tabContainer.addView(item, tabLayoutParams);
        }
        //添加完毕之后，默认第一个是选中的
        this.selectedIndex = 0;
    }

    /**
     * Switches the bar to the TA row and returns the same holder on every call, so callers write
     * their figures into views that are already on screen.
     */
    public TaTrackDetailTextViewHolder getTaDetailTextView(){
        tabContainer.setVisibility(GONE);
        tendencyContainer.setVisibility(GONE);

        taContainer.setVisibility(VISIBLE);
        return taDetailViews;
    }

    /**
     * Same switch as getTaDetailTextView, but it shows the tick row instead.
     */
    public PageInfo getTickInfoTextView() {
        tabContainer.setVisibility(GONE);
        taContainer.setVisibility(GONE);

        tendencyContainer.setVisibility(VISIBLE);
        return tickInfoViews;
    }


    /**
     * visibilityProvider and tabStyle are dereferenced without checks and must be non-null. The
     * colors are copied before addTabs so that new tabs use this style's normalColor. A null items
     * list leaves the bar with no tabs, while selectedIndex keeps its old value.
     */
    public void bindData(ArrayList<String> items, TabSelectListener tabSelectListener, BarTabBlockShowInfo.TabVisibilityProvider visibilityProvider, TabStyle tabStyle) {
        this.tabContainer.removeAllViews();
        this.items = items;
        this.tabSelectListener = tabSelectListener;
        this.visibilityProvider = visibilityProvider;
        this.setTendencyBarTextsVisibility(visibilityProvider.getTickVisibility());
        this.setTaBarTextsVisibility(this.visibilityProvider.getTaVisibility());
        this.tabStyle = tabStyle;
        this.selectedColor = tabStyle.highlightColor;
        this.normalColor = tabStyle.textColor;
        this.defaultSize = tabStyle.height;
        this.applyBackground();
        if (this.items != null) {
            addTabs(this.tabStyle.textSize);
        }
    }

    /**
     * 选中tabPosition
     **/
    public void selectPosition(int tabPostion, boolean notify) {
        // items must be non-null. This bound and selectTab's child-count bound together keep
        // positions inside both the data and the views.
        if (tabPostion < 0 || tabPostion >= items.size()) {
            return;
        }
        // notify becomes selectTab's update flag: with notify false a click is simulated and the
        // listener is asked, while with notify true only the colors and selectedIndex change.
        selectTab(tabPostion, 0, notify);
        // Runs whether or not a simulated click above already reached the container through a
        // nested selectPosition.
        tabContainer.setSelectedPage(tabPostion, 0.0f);
    }


    public void showTabContainer() {
        tabContainer.setVisibility(VISIBLE);
        taContainer.setVisibility(GONE);
        tendencyContainer.setVisibility(GONE);
    }

    public class TabClickHandler implements OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Matches by identity, so only the tab views themselves match; a click on any other
            // view falls through with ignoreClick still cleared.
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                if (v == tabContainer.getChildAt(i)) {


                    // With no listener, or one that returns false, a user click leaves the
                    // selection as it is.
                    if (tabSelectListener != null && tabSelectListener.shouldSelectTab(i, ignoreClick)) {
                        selectPosition(i, true);
                    }
                    break;
                }
            }
            // Cleared after each click, matched or not, so only the click simulated by selectTab
            // sees true.
            ignoreClick = false;

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface TabSelectListener {

        /**
         * Returns whether the tab at position should become selected; ignore is true when
         * selectTab simulated the click rather than the user.
         */
        boolean shouldSelectTab(int position, boolean ignore);
    }

    /**
     * Read once per bindData call to set which label/value pairs show in the tick row and the TA
     * row.
     */
    public interface TabVisibilityProvider {
        TickVisibility getTickVisibility();

        TaVisibility getTaVisibility();
    }
}
