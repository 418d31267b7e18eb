/*
 * Builds the top-level menu model and shows it as a strip of icon-and-title rows, one per
 * MenuGroup. buildMenuGroups reads entries by id from menuMap in a fixed order and adds plain
 * sections or foldable sections with child items. It leaves some groups or entries out depending
 * on map contents, premium symbols, account type, login type, fingerprint support, the debug flag
 * and the stored date. A tap moves the highlight to that row, redraws the strip and reports the
 * position to OnMenuItemClickListener.
 */
package wellaBex.activity.Main.Menu;

import wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.config.parser.SymbolManager;
import layout.ScaledScreenAdapter;
import app.AppSettings;

public class MenuRecyclerAdapter extends RecyclerView.Adapter<MenuRecyclerAdapter.ItemViewHolder> {
    private Context context;
    private HashMap<Integer, MenuEntry> menuMap;
    /**
     * Its order is the strip order; a position passed to onItemClick indexes this list.
     */
    public ArrayList<MenuGroup> menuGroups = new ArrayList<MenuGroup>();
    public OnMenuItemClickListener listener;
    /**
     * Row drawn with the selected icon; starts at the first group.
     */
    private int selectedPosition = 0;


    /**
     * Clears the list first, so calling it again does not duplicate groups. Groups built without a
     * containsKey check need their key present in menuMap. Null section or item entries are
     * skipped by the add methods.
     */
    public void buildMenuGroups() {
        menuGroups.clear();

        {
            MenuGroup group = new MenuGroup(menuMap.get(6145));

            group.addSection(menuMap.get(1030), false);

            group.addSection(menuMap.get(512), false);

            group.addSection(menuMap.get(1025), false);

            group.addSection(menuMap.get(769), false);

            group.addSection(menuMap.get(768), false);

            group.addSection(menuMap.get(789), false);

            {
                // A foldable section: its entries become child rows under it in the expandable
                // list.
                MenuGroup.MenuSection investSection = new MenuGroup.MenuSection(menuMap.get(4609), true);
                investSection.addItem(menuMap.get(4610));
                investSection.addItem(menuMap.get(4611));
                investSection.addItem(menuMap.get(4612));
                investSection.addItem(menuMap.get(4613));
                investSection.addItem(menuMap.get(4614));
                investSection.addItem(menuMap.get(4615));
                investSection.addItem(menuMap.get(4616));
                // Add sub-group
                group.addSectionGroup(investSection);
            }

            group.addSection(menuMap.get(4617), false);

            {
                MenuGroup.MenuSection funcGroup = new MenuGroup.MenuSection(menuMap.get(4353), true);
                funcGroup.addItem(menuMap.get(4355));
                funcGroup.addItem(menuMap.get(4354));

                group.addSectionGroup(funcGroup);
            }

            // A missing stored date gives 0, which lies outside the range below and hides the 8197
            // section; a non-numeric value would make parseInt throw.
            String todayText = AppSettings.getInstance2(context).getTodaysDate();
            int today = 0;
            if (todayText != null) {
                today = Integer.parseInt(todayText);
            }
            // Shown only within this date range
            if (today <= 20220307 && today >= 20220130) {
                group.addSection(menuMap.get(8197), false);
            }

            group.addSection(menuMap.get(4356), false);

            menuGroups.add(group);

        }

        {
            MenuGroup group = new MenuGroup(menuMap.get(6146));

            group.addSection(menuMap.get(514), false);

            group.addSection(menuMap.get(515), false);

            group.addSection(menuMap.get(516), false);

            group.addSection(menuMap.get(517), false);

            group.addSection(menuMap.get(518), false);

            group.addSection(menuMap.get(519), false);

            menuGroups.add(group);
        }


        // This group and the next one are added only when their key exists in menuMap.
        if (menuMap.containsKey(6149)) {
            MenuGroup group = new MenuGroup(menuMap.get(6149));

            group.addSection(menuMap.get(1281), false);
            group.addSection(menuMap.get(1282), false);
            group.addSection(menuMap.get(1283), false);
            group.addSection(menuMap.get(1284), false);
            group.addSection(menuMap.get(1106), false);
            group.addSection(menuMap.get(1105), false);

            menuGroups.add(group);
        }

        if(menuMap.containsKey(6147)) {
            SymbolManager manager = SymbolManager.getInstance();
            MenuGroup group = new MenuGroup(menuMap.get(6147));

            group.addSection(menuMap.get(1537), false);
            group.addSection(menuMap.get(1538), false);

            // Entries 1539 and 1541 appear only when SymbolManager reports the matching premium
            // flag.
            if (manager.isPremium((byte) 8))
                group.addSection(menuMap.get(1539), false);

            group.addSection(menuMap.get(1540), false);
            if (manager.isPremium((byte) 14))
                group.addSection(menuMap.get(1541), false);
            menuGroups.add(group);
        }



        {
            MenuGroup group = new MenuGroup(menuMap.get(6148));

            group.addSection(menuMap.get(1026), false);

            group.addSection(menuMap.get(1033), false);

            group.addSection(menuMap.get(1027), false);
            group.addSection(menuMap.get(1029), false);
            group.addSection(menuMap.get(1031), false);

            menuGroups.add(group);
        }

        {
            MenuGroup group = new MenuGroup(menuMap.get(6165));
            group.addSection(menuMap.get(5377), false);
            group.addSection(menuMap.get(5378), false);
            group.addSection(menuMap.get(5379), false);
            group.addSection(menuMap.get(5380), false);
            menuGroups.add(group);
        }

        {
            MenuGroup group = new MenuGroup(menuMap.get(6150));

            // Entries 5890 to 5892 become children of 5889, whose row in MenuExpandableAdapter
            // shows the subscription arrow.
            MenuGroup.MenuSection item = new MenuGroup.MenuSection(menuMap.get(5889), true);
            item.addItem(menuMap.get(5892));
            item.addItem(menuMap.get(5890));
            item.addItem(menuMap.get(5891));
            group.addSectionGroup(item);

            group.addSection(menuMap.get(4113), false);
            menuGroups.add(group);
        }

        {
            MenuGroup group = new MenuGroup(menuMap.get(6151));
            group.addSection(menuMap.get(5123), false);
            group.addSection(menuMap.get(5122), false);
            menuGroups.add(group);
        }


        {
            MenuGroup group = new MenuGroup(menuMap.get(6152));
            group.addSection(menuMap.get(770), false);
            group.addSection(menuMap.get(773), false);
            menuGroups.add(group);
        }

        {
            MenuGroup group = new MenuGroup(menuMap.get(6153));

            // Full accounts get the account actions, plus 4105 only for the Iw_MoneyLink login
            // type on hardware with fingerprint support. Trial accounts get a separate set.
            if (!AppSettings.getInstance2(context).isTrialAccount()) {

                group.addSection(menuMap.get(4869), false);
                group.addSection(menuMap.get(4870), false);
                group.addSection(menuMap.get(4866), false);
                group.addSection(menuMap.get(4098), false);
                group.addSection(menuMap.get(4128), false);
                final MLinkLoginReqEnumType.LOGIN type = AppSettings.getInstance2(context).getLoginType();
                if (type != null && type==MLinkLoginReqEnumType.LOGIN.Iw_MoneyLink && true == AppSettings.getInstance2(context).isHardwareSupportFingerPrint()) {
                    group.addSection(menuMap.get(4105), false);
                }

            } else {
                group.addSection(menuMap.get(4865), false);
                group.addSection(menuMap.get(4867), false);
                group.addSection(menuMap.get(4868), false);
            }

            menuGroups.add(group);
        }

        {
            MenuGroup group = new MenuGroup(menuMap.get(6160));

            // Two foldable sections share this group. Reusing the item variable works because each
            // section is added before the next one is created.
            MenuGroup.MenuSection item = new MenuGroup.MenuSection(menuMap.get(5632), true);
            item.addItem(menuMap.get(5633));
            item.addItem(menuMap.get(5634));
            item.addItem(menuMap.get(5635));
            item.addItem(menuMap.get(5637));
            item.addItem(menuMap.get(5638));
            item.addItem(menuMap.get(128516));
            item.addItem(menuMap.get(4114));
            // Add sub-item to the group
            group.addSectionGroup(item);


            item = new MenuGroup.MenuSection(menuMap.get(5639), true);
            item.addItem(menuMap.get(5640));
            item.addItem(menuMap.get(5641));
            item.addItem(menuMap.get(775));
            item.addItem(menuMap.get(776));
            // Add sub-item to the group
            group.addSectionGroup(item);

            // 4099 is listed only when the debug flag is set.
            if (AppSettings.getInstance2(context).isDebugFlag() == true) {
                group.addSection(menuMap.get(4099), false);
            }

            group.addSection(menuMap.get(4101), false);
            group.addSection(menuMap.get(4103), false);
            group.addSection(menuMap.get(4104), false);


            menuGroups.add(group);
        }
    }

    /**
     * The model is built once here. Later changes to the map or settings show only after
     * buildMenuGroups runs again.
     */
    public MenuRecyclerAdapter(Context context, HashMap<Integer, MenuEntry> menuMap) {
        this.context = context;
        this.menuMap = menuMap;
        this.buildMenuGroups();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbkapp_layout_activity_root_main_menu, parent, false);

        ItemViewHolder holder = new ItemViewHolder(view);

        holder.applyTheme();

        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.icon.setScaleType( ImageView.ScaleType.CENTER_CROP );

        // The selected row uses the group's flags value as its image resource; the others use
        // iconId.
        if (selectedPosition == position)
            holder.icon.setImageResource( menuGroups.get(position).flags);
        else
            holder.icon.setImageResource( menuGroups.get(position).iconId );
        holder.title.setText( menuGroups.get(position).title );

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // position is the one captured at bind time. The whole strip is redrawn so the
                    // old highlight clears before the listener runs. Without a listener, the tap
                    // changes nothing but is still tracked.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    listener.onItemClick(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /** Puts the highlight back on the first page of the strip. */
    public void clearSelection() {
        // No redraw is triggered here; the highlight moves when the rows are next bound.
        selectedPosition = 0;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        return menuGroups.size();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.Image_RootMenu);
            title = (TextView)itemView.findViewById(R.id.Text_RootMenu);
        }

        public void applyTheme() {
            ScaledScreenAdapter.getScaledInstance(context);
        }
    }


    /**
     * Receives the strip position of the tapped row, which is also its index in menuGroups.
     */
    public interface OnMenuItemClickListener {

        public void onItemClick(int position);
    }

}
