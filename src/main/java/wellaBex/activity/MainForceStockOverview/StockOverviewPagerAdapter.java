/*
 * Feeds a caller-supplied list of BaseInfoFragment pages to the pager base class, one page per
 * list entry.
 */
package wellaBex.activity.MainForceStockOverview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import melreRen.fragment.StockOverview.Info.BaseInfoFragment;

import quote.FragmentPagerBase;

public class StockOverviewPagerAdapter extends FragmentPagerBase
{
	private ArrayList<BaseInfoFragment> baseInfoFragments = null;
    
    public StockOverviewPagerAdapter(FragmentManager fm, ArrayList<BaseInfoFragment> baseInfoFragments)
    {
        super(fm);

		// The list is kept by reference, so later changes by the caller affect what getCount and
		// getItem return.
		this.baseInfoFragments = baseInfoFragments;
	}
    
	@Override
	public int getCount()
	{
		// A null list yields an empty pager, and getItem then returns null.
		if(null == baseInfoFragments) return 0;
		return baseInfoFragments.size();
	}

	@Override
    public Fragment getItem(int position)
    {
		if(null == baseInfoFragments) return null;
		return this.baseInfoFragments.get(position);
    }
}
