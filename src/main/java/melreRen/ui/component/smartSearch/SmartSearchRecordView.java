/*
 * Search history list that pulls records from a RecordProvider, keeps those containing the current
 * keyword and shows them in a vertical RecyclerView. setTextSizeAndLayoutParams, initViews and
 * initListeners prepare the scaled adapter, the list and its adapter. refresh then loads the data,
 * and tapping a row passes its record to the OnRecordClickListener. Callbacks come from
 * setCallbacks; without a provider, refresh reuses the last loaded records.
 */
package melreRen.ui.component.smartSearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIView;

public class SmartSearchRecordView extends MBkUIView {
    private ScaledScreenAdapter scaledAdapter = null;
    private RecordProvider recordProvider = null;
    private OnRecordClickListener recordListener = null;
    private RecyclerView recyclerView = null;
    private RecordAdapter recordAdapter = null;
    /**
     * Last list pulled from the provider, kept as is when no provider is set.
     */
    private ArrayList<String> records = null;

    public SmartSearchRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void setupRecycler() {
        recordAdapter = new RecordAdapter(scaledAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(recordAdapter);
    }

    /**
     * A null or empty keyword returns the same list unfiltered. Otherwise a new list keeps records
     * that contain the keyword as a case-sensitive substring, e.g. keyword "ab" keeps "abc" and
     * "xab" but not "AB".
     */
    private ArrayList<String> filterRecords(ArrayList<String> records, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return records;
        }

        ArrayList<String> out_records = new ArrayList<String>();
        for (String record : records) {
            if (record.contains(keyword))
                out_records.add(record);
        }

        return out_records;
    }

    public void refresh(String keyword) {
        if (recordProvider != null)
            records = recordProvider.getRecords();

        // Nothing changes when no records were ever loaded or the adapter has not been created
        // yet.
        if (records == null || recordAdapter == null)
            return;

        recordAdapter.setItems(filterRecords(records, keyword));
    }

    public void setCallbacks(RecordProvider provider, OnRecordClickListener listener) {
        recordProvider = provider;
        recordListener = listener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.smart_search_record_view;
    }

    @Override
    protected void onConnected() {
    }

    @Override
    protected void onLoggedIn() {
    }

    @Override
    protected void onLoginReset() {
    }

    @Override
    protected void setTextSizeAndLayoutParams(ScreenAdapter scaledAdapter) {
        this.scaledAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        recyclerView = (RecyclerView) findViewById(R.id.record_list);
    }

    @Override
    protected void initListeners() {
        setupRecycler();
    }

    @Override
    protected void initData() {
    }

    public interface RecordProvider {
        ArrayList<String> getRecords();
    }

    public interface OnRecordClickListener {
        void onRecordSelected(String record);
    }

    private static class RecordViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.record_text);
        }
    }

    /**
     * Holds the filtered list and turns a row tap into a record callback, using the position
     * stored as the row's tag when it was bound.
     */
    private class RecordAdapter extends RecyclerView.Adapter<RecordViewHolder> {
        private ArrayList<String> items = null;
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (view.getId() == R.id.record_item) {
                    // The position comes from the tag set in onBindViewHolder, so it matches the
                    // row's most recent bind.
                    int position = (Integer) view.getTag();
                    String record = items.get(position);
                    // Empty or null records are tracked as clicks but never passed to the
                    // listener.
                    if (record == null || record.isEmpty()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }

                    // recordListener must be set by now, since it is called without a null check.
                    recordListener.onRecordSelected(record);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };

        public RecordAdapter(ScaledScreenAdapter scaledAdapter) {
            SmartSearchRecordView.this.scaledAdapter = scaledAdapter;
        }

        private boolean hasText(String text) {
            return text != null && !text.isEmpty();
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            String record = items.get(position);
            String displayText = record;
            // Null or empty records are shown with the placeholder string instead.
            if (!hasText(record))
                displayText = getContext().getString(R.string.search_record_empty);

            holder.itemView.setTag(position);
            holder.titleView.setText(displayText);
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated against the parent without attaching it, so the row gets the RecyclerView's
            // layout params.
            View view = inflater.inflate(R.layout.smart_search_record_item, parent, false);
            RecordViewHolder holder = new RecordViewHolder(view);

            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        }

        public void setItems(ArrayList<String> items) {
            this.items = items;
            // The adapter keeps the caller's list reference and redraws every row on each update.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Null items count as an empty list, so no rows appear before the first successful
            // refresh.
            if (items == null)
                return 0;

            return items.size();
        }
    }
}
