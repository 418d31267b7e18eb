/*
 * Tab bar that sizes tabs from the screen width and marks one shortcut as selected by changing the
 * background and alpha of each tab's custom view. Both constructors get the shared screen adapter,
 * create a default style and an empty item list, then compute the tab width. Items and tabs are
 * read at the same index, so tab i must belong to item i.
 */
package melreRen.ui.component.Shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.midero.wellaBex.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import layout.ScreenAdapter;

import shortcut.ShortcutItem;
import shortcut.ShortcutStyle;

public class ShortcutView extends TabLayout {
    private ScreenAdapter screenHelper = null;
    private ShortcutStyle shortcutStyle = null;
    private ArrayList<ShortcutItem> shortcutItems = null;
    /**
     * Pixel width per tab, set in the constructors through initTabWidth.
     */
    private int tabWidth = 0;

    public ShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        screenHelper = ScreenAdapter.getInstance(context);

        shortcutStyle = new ShortcutStyle();

        shortcutItems = new ArrayList<>();

        initTabWidth();
    }

    public ShortcutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        screenHelper = ScreenAdapter.getInstance(context);

        shortcutStyle = new ShortcutStyle();

        shortcutItems = new ArrayList<>();

        initTabWidth();
    }

    /**
     * Splits the screen width evenly by the style's tabs-per-screen count, e.g. 1080 px over 5
     * tabs gives 216 px. Integer division gives 0 when the count exceeds the width, and then the
     * width falls back to 54 units scaled on the X axis.
     */
    private void initTabWidth() {
        DisplayMetrics screenSize = screenHelper.getMetrics();
        tabWidth = screenSize.widthPixels / shortcutStyle.getTabCountPerScreen();
        if(tabWidth <= 0)
            tabWidth = screenHelper.scaleX(54.0);
    }

    /**
     * Returns the first item that reports itself selected, or null when none is selected or the
     * list is empty.
     */
    public ShortcutItem getSelectedShortItem() {
        for(int i = 0; i < shortcutItems.size(); i++) {
            ShortcutItem item = shortcutItems.get(i);
            if(item.isSelected())
                return item;
        }

        return null;
    }

    public ShortcutStyle getShortcutStyle() {
        return shortcutStyle;
    }

    /**
     * Matches by item id, not by position. Each tab whose item id equals the argument gets the
     * selected background and alpha, and all others get the normal ones, so an unknown id leaves
     * every tab normal. A tab with a custom view must exist at each item's index.
     */
    public void setCurrentItem(int iSelectedItemID) {
        for(int i = 0; i < shortcutItems.size(); i++) {
            ShortcutItem item = shortcutItems.get(i);
            Tab tab = getTabAt(i);
            if(iSelectedItemID == item.getId()) {
                tab.getCustomView().setBackgroundResource(R.drawable.shortcut_selected_background);
                tab.getCustomView().setAlpha(item.getSelectedAlpha());
            } else {
                tab.getCustomView().setBackgroundResource(R.drawable.shortcut_normal_background);
                tab.getCustomView().setAlpha(item.getNormalAlpha());
            }
        }
    }
}
