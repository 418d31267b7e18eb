/*
 * Draws one menu cell: it inflates squareMenuItem, shows a QuoteItem's title and icon, and scales
 * the parts through ScreenAdapter. The background is a StateListDrawable that shows
 * stateBackground when the cell is pressed, focused or selected, and a default drawable otherwise.
 * setStateDrawable swaps the highlight and rebuilds that background. updateTextColor switches the
 * title between the selected and normal colours.
 */
package melreRen.ui.component.BottomMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import menu.QuoteItem;

public class SquareMenuItem extends LinearLayout {

    private RelativeLayout itemContainer = null;
    private TextView titleView = null;
    private ImageView iconView = null;
    private QuoteItem item = null;
    /**
     * Field initialisers run after super(context), so getContext is already available here; the
     * default highlight is the menuItemPressed colour.
     */
    private Drawable stateBackground = getContext().getResources().getDrawable(R.color.menuItemPressed);

    public SquareMenuItem(Context context, QuoteItem item) {
        super(context);

        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.squareMenuItem, this);

        titleView = (TextView) findViewById(R.id.menuItemTitle);
        iconView = (ImageView) findViewById(R.id.menuItemIcon);
        itemContainer = (RelativeLayout) findViewById(R.id.menuItemContainer);

        // The child views must be looked up before this call, because setItemData writes into
        // titleView and iconView.
        bindItem(item);
    }

    private void bindItem(QuoteItem item) {

        setItemData(item);
        applyTheme();
    }

    private void applyStateBackground() {
        StateListDrawable bg = new StateListDrawable();

        // A StateListDrawable uses the first state set that matches, so the specific states come
        // first.
        bg.addState(new int[]{android.R.attr.state_pressed}, stateBackground);
        bg.addState(new int[]{android.R.attr.state_focused}, stateBackground);
        bg.addState(new int[]{android.R.attr.state_selected}, stateBackground);

        // default background
        bg.addState(new int[]{}, getResources().getDrawable(R.drawable.menuItemBackground));

        // The background is set on the cell itself, not on itemContainer.
        setBackgroundDrawable(bg);
    }

    private void applyTheme() {
        ScreenAdapter sa = ScreenAdapter.getInstance(getContext());
        sa.adaptView(iconView);
        sa.adaptTextView(titleView);
        sa.adaptView(itemContainer);

        applyStateBackground();
    }

    public void updateTextColor(boolean isActived, int index)
    {
        // SquareMenu.setSelectedItem calls this with true for the selected cell and false for
        // every other cell.
        if(isActived)
            titleView.setTextColor(getResources().getColor(R.color.menuTextSelected));
        else
            titleView.setTextColor(getResources().getColor(R.color.menuTextNormal));
    }

    public QuoteItem getItem() {
        return item;
    }

    public void setItemData(QuoteItem item) {
        // A null item changes nothing, so getItem keeps returning the earlier item, or null on a
        // freshly built cell.
        if (item != null) {
            this.item = item;
            // The icon is set only when the item uses another icon than the default one, which
            // the layout already shows.
            if (R.drawable.defaultMenuIcon != this.item.iconResId) {
                iconView.setImageResource(this.item.iconResId);
            }
            titleView.setText(this.item.title);
        }
    }

    /**
     * Each call builds a new StateListDrawable around the given highlight.
     */
    public void setStateDrawable(Drawable drawable) {
        stateBackground = drawable;
        applyStateBackground();
    }
}
