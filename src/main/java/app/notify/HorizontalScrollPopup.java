/*
 * Shows a HorizontalScrollLayout of tabs inside a focusable PopupWindow whose labels, colours and
 * sizes a caller supplies later. The constructor inflates the layout and binds it to an internal
 * TabConfig and an internal click listener. Both forward to the DataProvider and
 * ItemSelectListener stored by bind(), so the popup can be built before the caller's data exists.
 * Until bind() runs, the TabConfig answers with fixed defaults and tab clicks are dropped. bind()
 * returns a DismissCallback whose onCancel asks the layout's TabCallback to refresh.
 */
package app.notify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.midero.wellaBex.R;

import melreRen.ui.component.HorizontalScrollLayout;

public class HorizontalScrollPopup extends PopupWindow {
    private Context context = null;
    private HorizontalScrollLayout scrollLayout = null;
    /**
     * Null until bind(); every getter of dataSource checks it and falls back to a default.
     */
    private DataProvider dataProvider = null;
    /**
     * TabCallback returned by scrollLayout.bind() in the constructor; it may be null, so the
     * width, height and refresh calls on it are guarded.
     */
    private HorizontalScrollLayout.TabCallback scrollConfig = null;
    private ItemSelectListener selectionListener = null;

    public interface DismissCallback{
        public void onCancel();
    }

    public interface ItemSelectListener {
        void onItemSelected(int index);
    }


    public interface DataProvider{
        String[] getLabels();
        int getNormalColor();
        int getSelectedIndex();
        double getItemCount();
        Boolean isScrollable();
        float getBackgroundAlpha();
        int getSelectedColor();
        int getBackgroundColor();
        double getFontScale();
    }

    /**
     * Adapter handed to the layout in the constructor. Each method forwards to dataProvider when
     * one is bound; otherwise it returns a default: null labels, gray text, index 0, zero items,
     * scrollable, alpha 1.0, white selection, background colour 0 and font scale 12.
     */
    HorizontalScrollLayout.TabConfig dataSource = new HorizontalScrollLayout.TabConfig() {

        @Override
        public String[] getItems() {
            if(dataProvider != null){
                return dataProvider.getLabels();
            }
            return null;
        }

        @Override
        public int getNormalColor() {
            if(dataProvider != null){
                return dataProvider.getNormalColor();
            }
            return Color.GRAY;
        }

        @Override
        public int getSelectedIndex() {
            if(dataProvider != null){
                return dataProvider.getSelectedIndex();
            }
            return 0;
        }

        @Override
        public double getItemCount() {
            if(dataProvider != null){
                return dataProvider.getItemCount();
            }
            return 0;
        }

        @Override
        public Boolean isScrollable() {
            if(dataProvider != null){
                return dataProvider.isScrollable();
            }
            return true;
        }

        @Override
        public float getBackgroundAlpha() {
            if(dataProvider != null){
                return dataProvider.getBackgroundAlpha();
            }
            return 1.0f;
        }

        @Override
        public int getSelectedColor() {
            if(dataProvider != null){
                return dataProvider.getSelectedColor();
            }
            return Color.WHITE;
        }

        @Override
        public int getBackgroundColor() {
            if(dataProvider != null){
                return dataProvider.getBackgroundColor();
            }
            return 0;
        }

        @Override
        public double getFontScale() {
            if(dataProvider != null){
                return dataProvider.getFontScale();
            }
            return 12;
        }
    };


    /**
     * Forwards a tab click to the bound ItemSelectListener; before bind(), or with a null
     * listener, the click is ignored.
     */
    HorizontalScrollLayout.OnTabClickListener itemSelectedListener = new HorizontalScrollLayout.OnTabClickListener(){
        @Override
        public void onTabClick(int index){
            if(selectionListener != null){
                selectionListener.onItemSelected(index);
            }
        }
    };


    /**
     * Given out by bind() so the caller can trigger a refresh; it does nothing if the layout
     * returned no TabCallback.
     */
    DismissCallback dismissCallback = new DismissCallback() {
        @Override
        public void onCancel(){
            if(scrollConfig != null){
                scrollConfig.refresh();
            }
        }
    };

    public HorizontalScrollPopup(final Context context, int height, int width) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.horizontalScrollPopup, null);
        scrollLayout = (HorizontalScrollLayout)view.findViewById(R.id.horizontalScrollLayout);
        // Binding here, before bind() supplies a provider, means the layout first reads the
        // defaults above.
        this.scrollConfig = scrollLayout.bind(dataSource, itemSelectedListener);

        if(this.scrollConfig != null){
            this.scrollConfig.setWidth(width);
            this.scrollConfig.setHeight(height);
        }

        // Sizes the popup window itself; the lines above gave the tab strip the same height and
        // width.
        setHeight(height);
        setWidth(width);
        setFocusable(true);
        setOutsideTouchable(false);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popupBackground));

        setContentView(view);
    }

    /**
     * Replaces both the provider and the listener, so calling it again with nulls returns the
     * popup to its defaults; the same dismissCallback instance is returned each time.
     */
    public DismissCallback bind(DataProvider dataProvider, ItemSelectListener selectionListener){
        this.dataProvider = dataProvider;
        this.selectionListener = selectionListener;
        return dismissCallback;
    }
}
