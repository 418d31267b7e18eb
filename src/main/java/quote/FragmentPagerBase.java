package quote;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.y_2;

/**
 * Subclasses supply the pages; this base only forwards the manager to y_2.
 */
public abstract class FragmentPagerBase extends y_2
{
    public FragmentPagerBase(FragmentManager manager)
    {
        super(manager);
    }
}
