/*
 * Shows the shared in-app browser under the expert-reviews menu title.
 */
package wellaBex.activity.WebView;

import com.midero.wellaBex.R;

/**
 * Drawer 4354 (CME專區 › expert reviews): the in-app browser under the menu's own title. The menu
 * starts it without extras; an address given under "網址" is loaded.
 */
public class CMEWebViewActivity extends WebViewActivity
{
    @Override
    protected void onInitialize()
    {
        // The title is set after super because super has already set it from "Enter_Point", which
        // is empty when the menu passes no extras.
        super.onInitialize();
        setEnterPoint(getString(R.string.mbkapp_string_view_main_menu_expert_reviews));
    }
}
