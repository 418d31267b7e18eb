/*
 * Shows a swipeable pager of three fixed images with a dot indicator and one button; tapping the
 * button tells the listener and closes the dialog. onCreate loads the image ids and attaches the
 * inner pager adapter, which builds one ImageView per page from those ids. It also creates a dot
 * indicator sized to the same list, and the page listener keeps the selected dot in step with the
 * pager. Button taps, the back key and outside touches each send the same analytics event, with
 * true only for the button.
 */
package wellaBex.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.AnalyticsTracker;
import app.AppSettings;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import ui.ImageLoader;
import indicator.PageDotIndicator;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

import java.util.ArrayList;

public class GoodLuckDialog extends UnShakableDialog implements
        View.OnClickListener,
        PageDotIndicator.DotStyle {
    private FreeListener listener = null;
    private Context context = null;
    private ViewPager viewPager = null;
    private ImageButton freeButton = null;
    private LinearLayout dotLayout = null;

    private int currentPage = 0;
    private PageDotIndicator dotIndicator = null;
    private ScreenAdapter styler;

    private GoodLuckPagerAdapter pagerAdapter = null;

    private ArrayList<Integer> imageIds = new ArrayList<>();

    /**
     * Each page is a bare ImageView that also serves as the page key returned to the pager, which
     * is why isViewFromObject compares by identity.
     */
    class GoodLuckPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (imageIds == null) {
                return 0;
            }
            return imageIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built on demand from the id at their position. FIT_XY stretches the image
            // to fill the whole page.
            ImageView image = new ImageView(context, null);
            ImageLoader.setBigImage(context, image, imageIds.get(position));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setAdjustViewBounds(true);
            container.addView(image);
            return image;
        }

        /**
         * When the pager drops a page, a live bitmap is recycled to free its memory before the
         * view is removed. The isRecycled check stops a second recycle of the same bitmap.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView image = (ImageView) object;
            Drawable drawable = image.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
            container.removeView((View) object);
        }
    }

    /**
     * Cancelable keeps its default here, so the back key reaches onBackPressed, which records a
     * declined event before closing.
     */
    public GoodLuckDialog(Context context, FreeListener listener) {
        super(context, AppSettings.getInstance2(context));
        this.context = context;
        styler = ScreenAdapter.getInstance(context);

        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Clearing first keeps a repeated onCreate from doubling the list. The pager and the dot
     * indicator both take their size from it, which is three entries.
     */
    private void loadImageIds() {
        imageIds.clear();
        imageIds.add(R.drawable.mbkapp_goodluck_view_pager_iv_0);
        imageIds.add(R.drawable.mbkapp_goodluck_view_pager_iv_1);
        imageIds.add(R.drawable.mbkapp_goodluck_view_pager_iv_2);
    }

    /**
     * Width, height and spacing are each 6, passed to PageDotIndicator, which defines the units.
     */
    @Override
    public int getDotWidth() {
        return 6;
    }

    @Override
    public int getDotHeight() {
        return 6;
    }

    @Override
    public int getDotSpacing() {
        return 6;
    }

    @Override
    public int getSelectedDotDrawable() {
        return R.drawable.mbkapp_shape_pagecontrol;
    }

    @Override
    public int getUnselectedDotDrawable() {
        return R.drawable.mbkapp_shape_pagecontrol_unselect;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the free button closes the dialog here, and the accepted event is sent only when a
        // listener is set.
        if (v.getId() == R.id.ib_Free) {
            if (listener != null) {
                listener.onFreeClicked();
                AnalyticsTracker.trackClickSubscribePrePage("3\u9801\u5f0f\u884c\u92b7\u9801", "\u7b97\u4f60\u597d\u904b", true);
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackClickSubscribePrePage("3\u9801\u5f0f\u884c\u92b7\u9801", "\u7b97\u4f60\u597d\u904b", false);
        super.onBackPressed();
    }

    @Override
    protected void onOutsideTouch() {
        AnalyticsTracker.trackClickSubscribePrePage("3\u9801\u5f0f\u884c\u92b7\u9801", "\u7b97\u4f60\u597d\u904b", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_dialog_good_luck);

        loadImageIds();

        viewPager = (ViewPager) findViewById(R.id.vp_Instructions);
        dotLayout = (LinearLayout) findViewById(R.id.ll_Dot);
        freeButton = (ImageButton) findViewById(R.id.ib_Free);

        pagerAdapter = new GoodLuckPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        if (null != dotLayout) {
            // The indicator is built only if the layout has the dot container. onPageSelected
            // checks the same null, so the pager still works without dots.
            dotIndicator = new PageDotIndicator(context, dotLayout, imageIds.size(), currentPage, this);
        }

        // Register page change listener
        viewPager.addOnPageChangeListener(pageListener);

        freeButton.setOnClickListener(this);

        styler.adaptView(viewPager);
        styler.adaptView(dotLayout);
        styler.adaptView(freeButton);
    }

    /**
     * Only page selection is handled: it stores the position and moves the selected dot, so
     * swiping to the third image selects dot index 2.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            int totalPage = imageIds.size();
            if (null != dotIndicator) {
                currentPage = position;
                dotIndicator.setSelectedPage(currentPage);
            }
        }
    };

    public interface FreeListener {
        void onFreeClicked();
    }
}
