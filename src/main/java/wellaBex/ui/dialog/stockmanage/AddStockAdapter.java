/*
 * Lists the five custom symbol groups as checkable rows for one stock and records which of them
 * the user ticks. The constructor copies each group's membership, fullness and name into
 * GroupState entries. getView and bindHolder render those entries through a recycled ViewHolder.
 * onItemClick flips a row's check icon and writes the new choice back into its GroupState, where
 * the dialog later reads it.
 */
package wellaBex.ui.dialog.stockmanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppSettings;
import app.PortfolioSymbolGroup;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

public class AddStockAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

  /**
   * Copy of one custom group taken when the adapter is built; after that only selected changes,
   * through onItemClick.
   */
  public class GroupState {

    public boolean selected;
    public boolean full;
    public String groupName;

    public GroupState(boolean selected, boolean full, String groupName) {
      this.selected = selected;
      this.full = full;
      this.groupName = groupName;
    }
  }

  private Context context;
  private ArrayList<GroupState> stockGroupStates;

  public AddStockAdapter(SymbolGroupItem item, Context context) {
    this.context = context;
    PortfolioSymbolGroup symbolGroups = (
      (PortfolioSymbolGroup) AppSettings.getInstance2(context).getSymbolGroupManager()
    );
    stockGroupStates = new ArrayList<GroupState>();
    // The loop runs exactly five times, so the list always has five entries and entry i matches
    // custom group i. A missing group still gets an entry with selected and full false and a null
    // name, which keeps later positions aligned.
    for (int i = 0; i < 5; ++i) {
      boolean isSelected = false;
      boolean isFull = false;
      String groupName = null;
      SymbolGroup targetGroup = symbolGroups.getCustomGroup(i);

      if (targetGroup == null) {
        FirebaseCrashlytics.getInstance()
          .log(
            String.format(
              "RDTEST AddStockDialog symbolGroup is null, index=%d, SymbolGroupSize=%d , MaxGroupSize=%d",
              i,
              symbolGroups.getCustomGroupCount(),
              symbolGroups.getCustomGroupCapacity()
            )
          );
      } else {
        isSelected = targetGroup.uiIsItemExist(item);
        isFull = targetGroup.uiIsItemFull();
        groupName = targetGroup.uiGetGroupName();
      }
      GroupState groupState = new GroupState(isSelected, isFull, groupName);
      stockGroupStates.add(groupState);
    }
  }

  @Override
  public int getCount() {
    if (stockGroupStates == null) {
      return 0;
    }
    return stockGroupStates.size();
  }

  @Override
  public Object getItem(int position) {
    return stockGroupStates.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    // Rows are inflated once and then reused. The ViewHolder is stored as the view's tag so
    // recycled rows and onItemClick reach the same check icon without another lookup.
    if (convertView == null) {
      convertView =
        LayoutInflater
          .from(context)
          .inflate(
            R.layout.mbkapp_layout_dialog_add_stock_adapter,
            parent,
            false
          );
      holder = new ViewHolder();
      holder.nameText = (TextView) convertView.findViewById(R.id.textView);
      holder.checkIcon =
        (ImageView) convertView.findViewById(R.id.checkedTextView);
      setupScreenAdapter(convertView, holder);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    bindHolder(position, holder);
    return convertView;
  }

  private class ViewHolder {

    ImageView checkIcon;
    TextView nameText;
  }

  @Override
  @SensorsDataInstrumented
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ViewHolder holder = (ViewHolder) view.getTag();
    // A hidden icon marks a group that is full and does not hold the stock, so the tap changes
    // nothing apart from tracking.
    if (View.GONE == holder.checkIcon.getVisibility()) {
      SensorsDataAutoTrackHelper.trackListView(parent, view, position);
      return;
    } else {
      holder.checkIcon.setSelected(!holder.checkIcon.isSelected());
      GroupState state = (GroupState) getItem(position);
      // Writing into the shared GroupState keeps the choice across row recycling, and bindHolder
      // shows it on the next bind.
      state.selected = holder.checkIcon.isSelected();
    }

    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
  }

  private void setupScreenAdapter(View convertView, ViewHolder holder) {
    ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(context);

    screenAdapter.adaptView(convertView.findViewById(R.id.relativeLayout));
    screenAdapter.adaptTextView(holder.nameText);
    screenAdapter.adaptView(holder.checkIcon);
  }

  private void bindHolder(int position, ViewHolder holder) {
    GroupState state = (GroupState) getItem(position);
    // A full group gets a fixed suffix after its name.
    if (true == state.full) holder.nameText.setText(
      state.groupName + " (已達上限)"
    ); else holder.nameText.setText(state.groupName);

    // Example: full=true and selected=false hides the icon, so the stock cannot be added.
    // full=true and selected=true keeps the icon visible, so the stock can still be unticked and
    // removed.
    if ((true == state.full && false == state.selected)) holder.checkIcon.setVisibility(
      View.GONE
    ); else {
      holder.checkIcon.setVisibility(View.VISIBLE);
      if (true == state.selected) holder.checkIcon.setSelected(true); else holder.checkIcon.setSelected(
        false
      );
    }
  }
}
