/*
 * Feeds a ViewPager2 with a copy of the given fragment list. Positions get the fixed ids 0, 1 and
 * 2, so getItemId and containsItem agree for up to three pages.
 */
package chart;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerFragmentAdapter extends FragmentStateAdapter {
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<Long> itemIds = new ArrayList<Long>();

    public PagerFragmentAdapter( Fragment fragment, List<Fragment> fragments ) {
        super( fragment );

        // Copied, so later changes to the caller's list do not change the item count or page
        // order.
        this.fragments = new ArrayList<Fragment>( fragments );
        itemIds.clear();
        itemIds.add(0L);
        itemIds.add(1L);
        itemIds.add(2L);
    }

    @Override
    public long getItemId(int position) {
        // Ids exist only for positions 0 to 2; position 3 or later makes List.get throw
        // IndexOutOfBoundsException.
        return itemIds.get(position);
    }

    @Override
    public boolean containsItem(long itemId) {
        return itemIds.contains(itemId);
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get( position );
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
