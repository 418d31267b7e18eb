/*
 * Extends the material TabLayout so that each tab shows an inflated custom view. That view's text
 * view copies the tab's text and is resized by the screen adapter. Both constructors capture the
 * inflater and adapter before any tab can be added, and setupWithViewPager records the pager
 * before delegating.
 */
package wellaBex.activity.IM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

public class IWowCenterTabLayout extends TabLayout
{
    private LayoutInflater inflater = null;
    private TextView tabTextView = null;
    private ScreenAdapter screenAdapter = null;
    private ViewPager viewPager = null;
    private Context context;

    public IWowCenterTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        inflater = LayoutInflater.from(context);
        screenAdapter = ScreenAdapter.getInstance(context);
    }

    public IWowCenterTabLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.context = context;
        inflater = LayoutInflater.from(context);
        screenAdapter = ScreenAdapter.getInstance(context);
    }

    @Override
    public void addTab(Tab tab, boolean setSelected)
    {
        // 設定自訂標籤視圖
        View tabView = inflater.inflate(R.layout.mbkapp_layout_iwow_center_tab_item,
                null);
        tab.setCustomView(tabView);

        // 設定標籤
        tabTextView = (TextView)tabView.findViewById(R.id.tvCustom);
        // The text is copied only once, when the tab is added, so the tab must already carry its
        // title; the tabTextView field ends up pointing at the last tab added.
        tabTextView.setText(tab.getText());
        screenAdapter.adaptTextView(tabTextView);

        super.addTab(tab, setSelected);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager)
    {
        this.viewPager = viewPager;
        super.setupWithViewPager(viewPager);
    }
}
