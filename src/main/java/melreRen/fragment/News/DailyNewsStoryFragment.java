/*
 * Shows one daily news story as a title plus subtitle and date. When the story carries an ID, it
 * also shows a tappable symbol row with three live price fields and an options menu. onDataReady
 * copies the ID, type and symbol name from NewsStoryData, registers the symbol with requestQueue
 * and draws the row. Quote callbacks for the same type and ID redraw it through refreshView, and
 * onQuoteDisconnected unregisters it. Row taps and the menu item are forwarded to
 * NewsStoryListener with the stored type, ID and symbol name. The ScreenAdapter kept by applyTheme
 * must be set before onDataReady and refreshView run, since both scale sizes with it.
 */
package melreRen.fragment.News;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

public class DailyNewsStoryFragment extends MBkUIFragment {

    /**
     * Receives the story's type, ID and symbol name, either when the symbol row is tapped or when
     * the story menu item is chosen.
     */
    public interface NewsStoryListener {
        void onStoryTapped(byte inType, String inID, String inSymbolName);

        void onStoryMenuItem(byte inType, String inID, String inSymbolName);
    }

    /**
     * Supplies everything the fragment shows. A null or empty getStoryId hides the symbol row and
     * leaves the options menu off.
     */
    public interface NewsStoryData {
        String getStoryId();

        String getDate();

        byte getStoryType();

        String getTitle();

        String getSubtitle();

        String getSymbolName();

        boolean isTextSelectable();
    }

    private NewsStoryData storyData = null;
    private NewsStoryListener listener = null;

    private TextView titleView = null;
    private ScrollView scrollView = null;
    private TextView contentView = null;
    private LinearLayout actionContainer = null;
    private LinearLayout paddedContainer = null;
    private TextView dateView = null;
    private TextView firstPriceView = null;
    private TextView secondPriceView = null;
    private TextView thirdPriceView = null;

    /**
     * These start at placeholder values and are replaced in onDataReady. Together, the type and ID
     * identify the quote registered with requestQueue.
     */
    private String storyId = "";
    private String symbolName = "";
    private byte storyType = 16;
    /**
     * Cached quote for the story's symbol. refreshView fetches it only while it is still null.
     */
    private SymbolQuote symbol = null;
    private ScreenAdapter screenScaler = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Only a click on the symbol row is forwarded to the listener, but every click is
            // still passed to the auto-track helper afterwards.
            if (actionContainer.getId() == view.getId()) {
                onStoryClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onStoryClick() {
            if (listener != null) {
                listener.onStoryTapped(storyType, storyId, symbolName);
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without story data no menu is inflated, and the super call is skipped as well.
        if (storyData == null) {
            return;
        }
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.dailyNewsStory, menu);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for every item, so any selection is reported as consumed, not
        // just the story entry.
        if (R.id.storyMenuItem == item.getItemId()) {
            if (listener != null) {
                listener.onStoryMenuItem(storyType, storyId, symbolName);
            }
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }

    /**
     * Redraws the symbol row. The header shows the symbol name, taken from story data or else from
     * quote field 47. When both are empty it falls back to the story ID. The three price views are
     * then bound from the cached quote.
     */
    public void refreshView() {
        if (symbol == null) {
            symbol = requestQueue.getData(storyType, storyId);
        }
        if (symbolName == null || symbolName.length() <= 0) {
            symbolName = symbol.getText(47);
        }
        if (symbolName != null && symbolName.length() > 0) {
            dateView.setText(symbolName);
        } else {
            dateView.setText(storyId);
        }

        PriceTextView.bindPriceDefault(firstPriceView, symbol, 0);
        PriceTextView.bindPriceDefault(secondPriceView, symbol, 6);
        PriceTextView.bindPriceSignedDefault(secondPriceView, symbol, 6, getActivity(), screenScaler.scaleY(12.0));
        PriceTextView.bindPriceDefault(thirdPriceView, symbol, 1);
        thirdPriceView.setTextColor(getActivity().getResources().getColor(R.color.highlightText));
        // Story type 122 draws the header in the highlight colour, and every other type uses the
        // body colour.
        if (storyType == 122) {
            dateView.setTextColor(getActivity().getResources().getColor(R.color.highlightText));
        } else {
            dateView.setTextColor(getActivity().getResources().getColor(R.color.bodyText));
        }
    }

    @Override
    public void onSymbolsUpdated(byte inType, String inID, ArrayList<Integer> list) {
        // Updates for any other type and ID pair are ignored. onSymbolsChanged goes through this
        // same check.
        if (inID.equals(storyId) && inType == storyType) {
            refreshView();
        }
    }

    @Override
    public void onSymbolsChanged(byte inType, String inID, ArrayList<Integer> list) {
        onSymbolsUpdated(inType, inID, list);
    }

    public void onRecycle() {

    }

    @Override
    protected void onDataReady() {
        if (storyData == null) {
            return;
        }
        storyId = storyData.getStoryId();
        symbolName = storyData.getSymbolName();
        storyType = storyData.getStoryType();

        titleView.setText(storyData.getTitle());
        contentView.setText(storyData.getSubtitle() + "\n" + storyData.getDate());
        // A non-empty ID turns on the options menu, shows the symbol row, registers and reads the
        // quote, then redraws. An empty ID hides the row instead. Both branches give the scroll
        // view a top margin of 7.0 scaled units.
        if (storyId != null && storyId.length() > 0) {
            setHasOptionsMenu(true);
            LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            scrollView.setLayoutParams(scrollParams);
            actionContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionContainer.getLayoutParams();
            actionContainer.setLayoutParams(params);
            // regSymbol runs before getData, and onQuoteDisconnected undoes it using the same type
            // and ID pair.
            requestQueue.regSymbol(storyType, storyId);
            symbol = requestQueue.getData(storyType, storyId);
            scrollParams.setMargins(0, screenScaler.scaleY(7.0), 0, 0);
            refreshView();
        } else {
            LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            scrollView.setLayoutParams(scrollParams);
            scrollParams.setMargins(0, screenScaler.scaleY(7.0), 0, 0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionContainer.getLayoutParams();
            actionContainer.setLayoutParams(params);
            actionContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        // Unregisters only when an ID is set, which matches the only case in which onDataReady
        // registered.
        if (storyId != null && storyId.length() > 0) {
            requestQueue.unRegSymbol(storyType, storyId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dailyNewsStory;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        titleView = rootView.findViewById(R.id.storyTitle);
        scrollView = rootView.findViewById(R.id.storyScroll);
        contentView = rootView.findViewById(R.id.storyContent);
        actionContainer = rootView.findViewById(R.id.symbolContainer);
        dateView = rootView.findViewById(R.id.symbolTitle);
        firstPriceView = rootView.findViewById(R.id.firstPrice);
        secondPriceView = rootView.findViewById(R.id.secondPrice);
        thirdPriceView = rootView.findViewById(R.id.thirdPrice);
        paddedContainer = rootView.findViewById(R.id.storyContainer);
        // Text selectability is applied only if story data already exists when the views are
        // created.
        if (storyData != null) {
            contentView.setTextIsSelectable(storyData.isTextSelectable());
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
        actionContainer.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // Kept for refreshView and onDataReady, which scale the signed price size and the scroll
        // margin with it.
        screenScaler = screenAdapter;

        // All six text views get the same 13.0 base size before scaling.
        screenAdapter.adaptTextViewText(13.0, titleView);
        screenAdapter.adaptTextViewText(13.0, contentView);
        screenAdapter.adaptTextViewText(13.0, dateView);
        screenAdapter.adaptTextViewText(13.0, firstPriceView);
        screenAdapter.adaptTextViewText(13.0, secondPriceView);
        screenAdapter.adaptTextViewText(13.0, thirdPriceView);
        paddedContainer.setPadding(screenAdapter.scaleX(7.0), screenAdapter.scaleY(10.0), screenAdapter.scaleX(7.0), 0);
        titleView.setTextColor(getActivity().getResources().getColor(R.color.titleText));
        contentView.setTextColor(getActivity().getResources().getColor(R.color.bodyText));
        dateView.setTextColor(getActivity().getResources().getColor(R.color.bodyText));
    }
}
