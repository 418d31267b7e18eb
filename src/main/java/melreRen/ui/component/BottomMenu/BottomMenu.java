/*
 * Builds a bottom menu bar: it inflates the bottomMenu layout, puts a SquareMenu into its
 * container, scales both through ScreenAdapter, and passes the ids of clicked items on to an
 * OnItemSelectedListener. Both constructors run the same three steps in a fixed order.
 * Initialisation finds menuContainer, setUpMenu needs that container to add the menu, and
 * bindMenuClick needs the menu that setUpMenu created. addItem and setSelectedItem hand their work
 * to that single SquareMenu.
 */
package melreRen.ui.component.BottomMenu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdView;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import menu.QuoteItem;

public class BottomMenu extends LinearLayout {
    private Activity activity = null;
    private int mode = 0;
    private Handler handler = new Handler();
    private SquareMenu menu;
    private PopupWindow popupWindow = null;
    private LinearLayout menuContainer = null;
    private AdView adView = null;
    private com.google.android.gms.ads.AdListener adListener = null;
    private int leftOffset = 0;
    private int topOffset = 0;
    private int spanCount = 2;
    private String title = null;
    private LinearLayout contentLayout = null;

    public BottomMenu(Context context, AttributeSet attrs, int mode) {
        super(context, attrs);
        initAttrViews(context, mode);
        setUpMenu();
        bindMenuClick();
    }

    public BottomMenu(Context context, int mode, String title) {
        super(context);
        initWithTitle(context, mode, title);
        setUpMenu();
        bindMenuClick();
    }

    private void initAttrViews(Context context, int mode) {
        // The context must be an Activity, or this cast throws ClassCastException while the view
        // is being constructed.
        activity = (Activity)context;
        this.mode = mode;
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.bottomMenu, this);
        contentLayout = (LinearLayout) findViewById(R.id.bottomMenuContent);
        // setUpMenu adds the menu to this container, so the inflated layout must contain
        // bottomMenuContainer.
        menuContainer = (LinearLayout) findViewById(R.id.bottomMenuContainer);
    }

    /**
     * Inflates the same layout as initAttrViews and also stores the given title.
     */
    private void initWithTitle(Context context, int mode, String title){
        this.activity = (Activity)context;
        this.mode = mode;
        this.title = title;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.bottomMenu, this);
        contentLayout = (LinearLayout) findViewById(R.id.bottomMenuContent);
        menuContainer = (LinearLayout) findViewById(R.id.bottomMenuContainer);
    }

    private void setUpMenu() {
        menu = new SquareMenu(getContext());
                // With MATCH_PARENT in both directions and weight 1, the menu fills the whole
                // container.
                LinearLayout.LayoutParams lp_menu = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

        menu.setLayoutParams(lp_menu);

        ScreenAdapter sa = ScreenAdapter.getInstance(getContext());
        sa.adaptView(menuContainer);
        sa.adaptView(menu);

        // The menu is scaled before it is attached to the container.
        menuContainer.addView(menu);

    }

    /**
     * itemSelectListener is read at click time rather than captured here, so a listener set after
     * construction still receives the ids.
     */
    private SquareMenu.OnSquareMenuClickListener menuClickListener = new SquareMenu.OnSquareMenuClickListener() {

        @Override
        public void onMenuItemClick(int id) {
            if(itemSelectListener != null) {
                itemSelectListener.onItemSelected(id);
            }
        }
    };

    private OnItemSelectedListener itemSelectListener = null;

    private void bindMenuClick() {

        menu.setOnSquareMenuClickListener(menuClickListener);
    }

    /**
     * menu is assigned in every constructor, so after construction this check always passes.
     */
    public void addItem(QuoteItem item) {

        if (menu != null) {
            menu.addItem(item);
        }
    }

    public void setItemSelectListener(OnItemSelectedListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public interface OnItemSelectedListener {

        /**
         * Item selected callback
         * @param position id of the selected menu item
         */
        void onItemSelected(int position);
    }

    /**
     * Has no null check; it relies on the menu created in the constructor, and the work is done by
     * SquareMenu.setSelectedItem.
     */
    public void setSelectedItem(int id){
        menu.setSelectedItem(id);
    }
}
