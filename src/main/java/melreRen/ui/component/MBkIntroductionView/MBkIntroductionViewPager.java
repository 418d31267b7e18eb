/*
 * Holds a ConstraintLayout with a ViewPager page-change listener. Of the listener's three
 * callbacks, only the scroll-state change does any work, and it passes this pager to getPageState.
 */
package melreRen.ui.component.MBkIntroductionView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import intro.IntroductionPageState;

import java.util.Objects;

public class MBkIntroductionViewPager extends ConstraintLayout {

    public MBkIntroductionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        // Scrolled and selected events are ignored; only a change in scroll state reaches
        // getPageState.
        @Override
        public void onPageScrollStateChanged(int state) {
            getPageState(MBkIntroductionViewPager.this);
        }
    };

    static IntroductionPageState getPageState(MBkIntroductionViewPager pager) {
        // A null pager throws NullPointerException here.
        Objects.requireNonNull(pager);
        return null;
    }
}
