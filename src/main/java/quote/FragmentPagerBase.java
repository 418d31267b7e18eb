/*
 * Abstract FragmentStatePagerAdapter whose constructor only passes the fragment manager to its
 * superclass.
 */
package quote;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class FragmentPagerBase extends FragmentStatePagerAdapter
{
    public FragmentPagerBase(FragmentManager manager)
    {
        super(manager);
    }
}
