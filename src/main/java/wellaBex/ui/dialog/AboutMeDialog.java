/*
 * Shows a dialog that the user can close only with its confirm button. It holds a title, a second
 * title, a scrolling body text, a bottom text and a list of title and timestamp rows. Callers
 * store the texts, the size and an optional row listener on the instance before showing it.
 * onCreate binds the views and scales their fonts, and onStart copies the stored strings into the
 * views each time the dialog starts. setItems pushes rows into the adapter, which onCreate
 * creates. A tapped row reports its position back through AboutMeDialog.this to the listener, when
 * one was given.
 */
package wellaBex.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppSettings;
import app.util2.DateUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

import java.util.ArrayList;
import java.util.List;

public class AboutMeDialog extends UnShakableDialog implements View.OnClickListener
{
    private Button confirmButton = null;
    private TextView contentText = null;
    private TextView titleText = null;
    private TextView bottomText = null;
    private TextView amTitleText = null;

    private NestedScrollView scrollView = null;
    private RecyclerView recyclerView = null;
    private ItemClickListener listener = null;
    private AboutItemAdapter itemAdapter = null;
    private String content = null;
    private String title = null;
    private String bottom = null;
    private String amTitle = null;
    /**
     * Width and height stay 0 until setSize is called, and a 0 in either one makes applyLayoutSize
     * leave the layout's own size alone.
     */
    private int width = 0;
    private int height = 0;
    private ScreenAdapter layoutHelper;

    public AboutMeDialog(Activity activity)
    {
        super(activity, AppSettings.getInstance2(activity));

        this.listener = null;
        this.layoutHelper = ScreenAdapter.getInstance(activity);
        // A window feature must be requested before any content is added, so this is done in the
        // constructor, ahead of the setContentView call in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public AboutMeDialog(Activity activity, ItemClickListener listener)
    {
        super(activity, AppSettings.getInstance2(activity));

        this.listener = listener;
        this.layoutHelper = ScreenAdapter.getInstance(activity);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Forces the root layout to the size from setSize. For example, setSize(600, 0) changes
     * nothing because one dimension is 0. When the root has no layout params yet, new ones are
     * built with both values. This method runs only from onCreate, so setSize must come before the
     * dialog is first created.
     */
    private void applyLayoutSize()
    {
        if (this.width == 0 || this.height == 0)
            return;

        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.layout_root);

        if (linearLayout == null)
            return;

        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();

        if (layoutParams == null)
            layoutParams = new ViewGroup.LayoutParams(this.width, this.height);
        else
        {
            layoutParams.width = this.width;
            layoutParams.height = this.height;
        }

        linearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Stored only; onStart copies it into the view, so a value set while the dialog is already
     * showing appears the next time it starts.
     */
    public void setContent(String content)
    {
        this.content = content;
    }

    public void setAmTitle(String amTitle)
    {
        this.amTitle = amTitle;
    }

    public void setBottom(String bottom)
    {
        this.bottom = bottom;
    }

    /**
     * Only the confirm button dismisses the dialog. Any other view sent here is just tracked, and
     * both paths record the click with the analytics helper.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.button_Confirm)
        {
            this.dismiss();

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mbkapp_dialog_about_me);
        // Back presses and outside taps therefore do not close the dialog, which leaves the
        // confirm button as the only way out.
        this.setCancelable(false);

        this.confirmButton = ((Button) this.findViewById(R.id.button_Confirm));
        this.confirmButton.setOnClickListener(this);
        this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.layoutHelper.scaleFontSize(14.0));

        this.contentText = ((TextView) this.findViewById(R.id.textView_Content));
        // Lets the body text and the bottom text scroll inside their own TextViews when the text
        // is longer than the view.
        this.contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.layoutHelper.scaleFontSize(14.0));

        this.bottomText = ((TextView) this.findViewById(R.id.textview_bottom));
        this.bottomText.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.layoutHelper.scaleFontSize(14.0));

        this.recyclerView = ((RecyclerView) this.findViewById(R.id.recyclerview_time));
        // itemAdapter stays null until this line, so setItems must not be called before the dialog
        // has been created.
        this.itemAdapter = new AboutItemAdapter();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.setAdapter(this.itemAdapter);

        this.scrollView = ((NestedScrollView) this.findViewById(R.id.nestedscrollview_about));

        this.titleText = ((TextView) this.findViewById(R.id.tv_Title));
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.layoutHelper.scaleFontSize(14.0));

        this.amTitleText = ((TextView) this.findViewById(R.id.textView_am_title));
        this.amTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.layoutHelper.scaleFontSize(14.0));

        this.layoutHelper.adaptView(this.recyclerView);
        this.layoutHelper.adaptView(this.scrollView);

        // Must follow setContentView, because applyLayoutSize looks up layout_root in the inflated
        // content.
        this.applyLayoutSize();
    }

    @Override
    public void onStart()
    {
        // Runs on every start, so changed strings show again when the dialog is re-shown.
        // scrollTo(0, 0) puts the body back at its top. Content, bottom and second title are set
        // even when null, which leaves them empty. The title is set only when non-null, so the
        // layout's own title text stays otherwise.
        this.contentText.setText(this.content);
        this.contentText.scrollTo(0, 0);
        this.bottomText.setText(this.bottom);
        this.amTitleText.setText(this.amTitle);
        if(this.title != null){
            this.titleText.setText(this.title);
        }
        super.onStart();
    }

    /**
     * The rows are replaced, not appended, and the given list is kept by reference inside the
     * adapter.
     */
    public void setItems(List<AboutItem> items)
    {
        this.itemAdapter.setItems(items);
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Takes a String, so String arguments pick this overload over Dialog.setTitle(CharSequence).
     * The value is only stored, and onStart writes it into tv_Title rather than the window title.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * An immutable pair for one row. content is read as a yyyyMMddHHmmss timestamp when the row is
     * bound.
     */
    public static class AboutItem
    {
        private String title;
        private String content;

        public AboutItem(String title, String content)
        {
            this.title = title;
            this.content = content;
        }

        public String getContent()
        {
            return this.content;
        }

        public String getTitle()
        {
            return this.title;
        }
    }

    /**
     * A non-static inner class, so its view holders can reach the owning dialog's listener.
     */
    public class AboutItemAdapter extends RecyclerView.Adapter<AboutItemAdapter.ItemViewHolder>
    {
        /**
         * Starts empty, so getItemCount returns 0 until setItems replaces the list.
         */
        private List<AboutItem> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(AboutItemAdapter.ItemViewHolder itemViewHolder, int position)
        {
            itemViewHolder.bind(this.items.get(position), position);
        }

        @Override
        public AboutItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbkapp_dialog_about_me_item, parent, false);
            AboutItemAdapter.ItemViewHolder itemViewHolder = new AboutItemAdapter.ItemViewHolder(view);

            // Text views are scaled once, when a holder is created, not each time a holder is
            // rebound.
            ScreenAdapter screenAdapter = ScreenAdapter.getInstance(parent.getContext());

            screenAdapter.adaptTextView(itemViewHolder.titleView);
            screenAdapter.adaptTextView(itemViewHolder.contentView);

            return itemViewHolder;
        }

        public void setItems(List<AboutItem> items)
        {
            this.items = items;

            // Rebinds every visible row, because the whole list may have changed.
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return this.items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder
        {
            private TextView titleView;
            private TextView contentView;

            public ItemViewHolder(View itemView)
            {
                super(itemView);

                this.titleView = ((TextView) itemView.findViewById(R.id.tv_title));
                this.contentView = ((TextView) itemView.findViewById(R.id.tv_content));
            }

            /**
             * Rows are recycled, so each bind replaces the click listener. That way the captured
             * position always matches the row now shown.
             */
            public void bind(final AboutItem item, final int position)
            {
                this.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view)
                    {
                        // The one-argument constructor leaves listener null, and then a tap is
                        // only tracked.
                        if (AboutMeDialog.this.listener != null)
                            AboutMeDialog.this.listener.onItemClick(position);

                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });

                // The title is shown as given. The content is converted from the compact timestamp
                // pattern to a slash and colon display pattern.
                this.titleView.setText(item.getTitle());
                // The pattern HH is a 24-hour clock in both formats, so 20240101150000 keeps its
                // hour as 15.
                this.contentView.setText(DateUtils.reformatDate(item.getContent(), "yyyyMMddHHmmss", "yyyy/MM/dd HH:mm:ss"));
            }
        }
    }

    /**
     * Receives the position of the tapped row, which is an index into the list last passed to
     * setItems.
     */
    public interface ItemClickListener
    {
        void onItemClick(int position);
    }
}
