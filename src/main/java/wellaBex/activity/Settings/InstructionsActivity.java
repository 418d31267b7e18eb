/*
 * Shows a swipeable three-page image tutorial with a dot indicator and buttons. initViews fills
 * the image id list, attaches the pager adapter, builds the indicator and clears both
 * show-instruction settings. bindListeners then wires up page changes and button clicks. Each page
 * change updates the buttons and the selected dot. The last page offers a button that closes the
 * screen, and it is also the only page on which back leaves it.
 */
package wellaBex.activity.Settings;

import wellaBex.activity.BaseActivity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.AnalyticsTracker;
import app.AppSettings;
import ui.ImageLoader;
import indicator.DotIndicator;
import layout.ScreenAdapter;

public class InstructionsActivity extends BaseActivity implements DotIndicator.DotStyleProvider {
    private String TAG = "ShowInstrction";
    private ViewPager viewPager = null;
    private LinearLayout buttonLayout = null;
    private ImageButton nextButton = null;
    private ImageButton doneButton = null;
    private ImageButton tryButton = null;
    private LinearLayout dotLayout = null;
    private DotIndicator dotIndicator = null;
    /**
     * Updated by the page listener only when a dot indicator exists; onBackPressed reads it to
     * decide whether back may leave.
     */
    private int currentPage = 0;
    private InstructionPagerAdapter pagerAdapter = null;
    /**
     * Drawable resource ids, one per page; both the pager count and the indicator's dot count come
     * from its size.
     */
    private ArrayList<Integer> imageIds = new ArrayList<Integer>();
    private SharedPreferences prefs = null;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_settings_instructions;
    }

    private class InstructionPagerAdapter extends PagerAdapter {

        /**
         * Recycles the page's bitmap before removing the view so the large decoded image is
         * released; only a BitmapDrawable whose bitmap is not already recycled is touched, and
         * System.gc only requests a collection.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            // 回收bitmap , 防止OOM
            Drawable obj = imageView.getDrawable();
            if (obj instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) obj).getBitmap();
                if(bmp!=null && !bmp.isRecycled()){
                    bmp.recycle();
                    System.gc();
                }
            }
            // Remove the page view from ViewPager
            container.removeView((View) object);

        }

        @Override
        public int getCount() {
            if (imageIds == null) {
                return 0;
            }
            return imageIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the page object, so comparing
            // identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView filled by ImageLoader and stretched with FIT_XY to the
            // pager's size, ignoring the aspect ratio.
            ImageView im = new ImageView(InstructionsActivity.this, null);
            ImageLoader.setBigImage(InstructionsActivity.this, im, imageIds.get(position));
            im.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(im);
            return im;
        }
    }

    private void loadImages() {
        // Clearing first keeps the list at exactly three ids if this runs again.
        imageIds.clear();

        imageIds.add(R.drawable.mbkapp_instructions_homepage_iv1);
        imageIds.add(R.drawable.mbkapp_instructions_homepage_iv2);
        imageIds.add(R.drawable.mbkapp_instructions_homepage_iv3);

    }

    @Override
    protected void initViews() {
        loadImages();

        viewPager = (ViewPager) findViewById(R.id.vpInstructions);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_IbtnLayout);
        nextButton = (ImageButton) findViewById(R.id.ibtnNext);
        doneButton = (ImageButton) findViewById(R.id.ibtnIsee);
        tryButton = (ImageButton) findViewById(R.id.ibtnTry);
        dotLayout = (LinearLayout) findViewById(R.id.llDot);
        pagerAdapter = new InstructionPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // The indicator is optional: when the layout has no dot container, dotIndicator stays null
        // and the page listener skips both the dot and currentPage updates.
        if (dotLayout != null) {
            dotIndicator = new DotIndicator(this, dotLayout, imageIds.size(),
                    currentPage, this);
        }

        // Both settings are cleared as soon as the screen opens, however many pages are then
        // viewed.
        AppSettings.getInstance2(this).setShowInstruction(false);
        AppSettings.getInstance2(this).setShowUsStockInstruction(false);
    }

    @Override
    protected void setupContent(FragmentManager fm) {

    }

    @Override
    protected void bindListeners() {
        viewPager.addOnPageChangeListener(pageChangeListener);
        nextButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        tryButton.setOnClickListener(clickListener);
    }

    @Override
    protected void setupStatusBar(ScreenAdapter activityHelper) {
        super.setupStatusBar(activityHelper);

        activityHelper.adaptView(nextButton);
        activityHelper.adaptView(doneButton);
        activityHelper.adaptView(tryButton);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            int maxPageCount = imageIds.size();
            if (maxPageCount > 0) {
                // With three images, position 2 shows only the try button, and positions 0 and 1
                // show only the next button; the done button is hidden in both branches, and
                // visibility before the first page change comes from the layout.
                if (position == maxPageCount - 1) {
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.GONE);
                    tryButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                    tryButton.setVisibility(View.GONE);
                }
            }

            if (dotIndicator != null) {
                currentPage = position;
                dotIndicator.selectDot(currentPage);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Next advances one page, and the try button shown on the last page closes the screen;
            // any other click only gets tracked.
            if (nextButton.getId() == v.getId()) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else if (tryButton.getId() == v.getId()) {
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    /**
     * Back is ignored until the last page is current; there it records the analytics event and
     * then runs the default back handling. With an empty image list, back is always ignored.
     */
    @Override
    public void onBackPressed() {
        int maxPageCount = imageIds.size();
        if (maxPageCount > 0) {
            if (currentPage == maxPageCount - 1) {
                AnalyticsTracker.trackClickSubscribePrePage("導覽頁", "D3K", false);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onAppClosing() {
    }

    @Override
    protected void onRefreshRequested() {
    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    public void onSymbolsReady() {
    }

    /**
     * DotIndicator reads its styling through these provider methods, and each of them returns 0
     * here.
     */
    @Override
    public int getDotResId() {
        return 0;
    }

    @Override
    public int getDotSpacing() {
        return 0;
    }

    @Override
    public int getDotGravity() {
        return 0;
    }

    @Override
    public int getDotColor() {
        return 0;
    }

    @Override
    public int getDotMargin() {
        return 0;
    }
}
