/*
 * ViewPager2 adapter backed by a fragment list supplied by the caller. The page count is the list
 * size, and each position maps straight to that list index.
 */
package app.tabs;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(Fragment fragment, List<Fragment> fragments) {
        super(fragment);
        // The caller's list is kept by reference, not copied.
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }


}
