/*
 * Adds nothing to WebViewFragment except an empty nested listener interface that declares no
 * methods.
 */
package wellaBex.activity.WebView;

/**
 * Drawer 519 (證券專區 › company management): a web page in the menu's frame, shown like the
 * other WebViewFragment pages from the "網址" argument. MainActivity is its host.
 */
public class CompanyManagementFragment extends WebViewFragment
{
    public interface CompanyManagementListener
    {
    }
}
