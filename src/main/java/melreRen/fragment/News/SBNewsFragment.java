/*
 * Shows three web-based news pages in a swipeable pager with a tab strip, titled with fixed
 * Chinese labels. Each page is an SBWebViewNewsFragment whose display type equals its position.
 * The pages are kept by the child fragment manager, and the menu flag is read from the arguments
 * when the fragment attaches.
 */
package melreRen.fragment.News;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class SBNewsFragment extends MBkUIFragment
{
    /**
     * getCount must match the branches below. Any other position gets the "？" title and a null
     * fragment.
     */
    class SBNewsPagerAdapter extends FragmentPagerAdapter
    {
        public SBNewsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if(0==position)
            {
                return "港股新聞";
            }
            else if(1==position)
            {
                return "美股新聞";
            }
            else if(2==position)
            {
                return "國際股市";
            }

            return "？";
        }

        /**
         * Called only when the child FragmentManager holds no page for the position. The three
         * page fields are assigned only here, each with the display type equal to its position.
         */
        @Override
        public Fragment getItem(int position)
        {
            if(0==position)
            {
                hkNewsFragment = SBWebViewNewsFragment.newInstance(0);
                return hkNewsFragment;
            }
            else if(1==position)
            {
                usNewsFragment = SBWebViewNewsFragment.newInstance(1);
                return usNewsFragment;
            }
            else if(2==position)
            {
                intlNewsFragment = SBWebViewNewsFragment.newInstance(2);
                return intlNewsFragment;
            }

            return null;
        }
    }

    private ViewPager			   viewPager;
    private SBNewsPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip   tabStrip;
    private SBWebViewNewsFragment usNewsFragment;
    private SBWebViewNewsFragment  hkNewsFragment;
    private SBWebViewNewsFragment  intlNewsFragment;
    private int 				   menuViewFlag;

    /**
     * Returns 0 when there are no arguments or the key is missing.
     */
    private int getMenuViewFlag()
    {
        Bundle previousData = getArguments();
        if(previousData==null){
            return 0;
        }

        return previousData.getInt("MainMenuViewFlag", 0);
    }

    @Override
    public void onPageRefresh()
    {

    }

    @Override
    protected void onDataReady()
    {

    }

    @Override
    protected void onQuoteDisconnected()
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.newsPager;
    }

    /**
     * The child fragment manager makes the three pages owned by this fragment and restored with
     * it.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        viewPager = (ViewPager)rootView.findViewById(R.id.newsViewPager);
        pagerAdapter = new SBNewsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.newsTabStrip);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView)
    {

    }

    @Override
    protected void setupListeners(View rootView)
    {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter)
    {
        
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        menuViewFlag = getMenuViewFlag();

    }
}
