/*
 * Drives the side menu's expandable list. The list's groups are the sections of one top-level
 * MenuGroup, picked by selectedGroup, and its children are each section's items. Row views are
 * recycled through view holders. Each bind resets colours and icon visibility before applying
 * per-id rules from AppSettings, such as locks, new badges and subscription arrows. Group and
 * child clicks both go through handleItemClick, which sends analytics, records the click and then
 * maps the entry id to a call on the MenuNavigationListener. setActionListener must run first, or
 * every click returns false.
 */
package wellaBex.activity.Main.Menu;

import wellaBex.ui.dialog.PayStatusDialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.DebugLog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import app.topmenu.MenuActionTracker;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.AnalyticsTracker;
import app.AppSettings;
import app.SupportMailInfo;
import app.report2.AlertDialogHelper;

public class MenuExpandableAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MenuGroup> groups;


	/**
	 * Created on the first 4112 click and reused for every later one.
	 */
	private PayStatusDialog infoDialog;

	private MainMenuView.MenuNavigationListener actionListener;
	/**
	 * Looked up by the clicked id in handleItemClick, for the entry title used in analytics and
	 * subscription tracking.
	 */
	private HashMap<Integer, MenuEntry> menuItems;

	public MenuExpandableAdapter(Context context, HashMap<Integer, MenuEntry> itemMap,
								 ArrayList<MenuGroup> menuGroups){
		this.context = context;
		this.groups = menuGroups;
		this.menuItems = itemMap;

		this.inflater = LayoutInflater.from(this.context);
	}




	/**
	 * Index into groups of the top-level group whose sections are listed. It starts at 0, and
	 * every adapter getter reads through it, so it must be a valid index of groups.
	 */
	private int selectedGroup;
	/**
	 * Set by updateArrowIcon while binding section 5889 or 6161, so it reflects the last such row
	 * drawn: false when the user has a subscription without the product, true otherwise.
	 */
	public boolean hasSubMenu=false;

	/**
	 * Caches the views of one group row; it is stored as the row's tag so recycled rows and
	 * onGroupClick can reach them.
	 */
	class GroupViewHolder {
		ImageView checkIcon;
		ImageView lockIcon;
		ImageView arrowIcon;
		TextView title;
		ImageView newBadge;
	}


	class ChildViewHolder {
		TextView title;
	}

	/**
	 * Returns true when the click was consumed. For group rows, false lets ExpandableListView
	 * apply its default expand or collapse, which happens for any id not listed, such as the
	 * foldable sections 4609, 4353, 5889, 5632 and 5639. Analytics go out only for leaf clicks
	 * (isGroup false) on a known entry with a non-empty title; onGroupClick passes whether the
	 * section has items, so a section without items is tracked like a leaf.
	 */
	private boolean handleItemClick(int id, boolean isGroup) {
		// analytics tracking
		MenuEntry item = menuItems.get(id);
		if (item != null && isGroup == false && !item.title.isEmpty()) {
				AnalyticsTracker.trackSidebarClick(item.title, "側邊欄");


			String company=AppSettings.getInstance2(this.context).getAnalyticsId();
			AlertDialogHelper.send(this.context,company,this.context.getString(R.string.mbroker_app_name),"主選單",item.title);
		}

		// Without a listener nothing can be dispatched, so the click is reported unhandled and is
		// not recorded.
		if(actionListener == null){
			DebugLog.error("RDLOG", "item clicked with listener null.");
			return false;
		}

		// Recorded before dispatch, for every id, including ones the switch ends up not handling.
		MenuActionTracker.getInstance(this.context).recordClick(id);
		switch (id) {
			case 512:
			case 768:
			case 769:
			case 773:
			case 789:
			case 1025:
			case 4355:
			case 4356:
			case 4610:
			case 4611:
			case 4612:
			case 4613:
			case 4614:
			case 4615:
			case 4616:
				actionListener.onMenuSelected(id);
				return true;
			case 514:
			case 515:
			case 516:
			case 517:
			case 518:
			case 519:
			case 1030:
				actionListener.onMenuSelected(id);
				return true;
			case 770:
				actionListener.onMenuSelected(id);
				return true;
			case 775:
				String FacebookUrl = context.getString(R.string.mbkapp_string_url_facebook);
				actionListener.onPageOpened(FacebookUrl);
				return true;
			case 776:
				String InstagramUrl = context.getString(R.string.mbkapp_string_url_instagram);
				actionListener.onPageOpened(InstagramUrl);
				return true;
			case 1026:
			case 1027:
			case 1029:
			case 1031:
			case 1033:
				actionListener.onMenuSelected(id);
				return true;
			// These ids break out of the switch and reach the onMenuSelected call after it, so
			// they behave like the plain select cases.
			case 1105:
			case 1106:
			case 1282:
			case 1283:
				break;
			case 1281:
			case 1284:
				actionListener.onMenuExpanded(id);
				return true;
			case 1537:
			case 1538:
			case 1540:
				actionListener.onMenuSelected(id);
				return true;
			case 1539:
			case 1541:
				actionListener.onMenuSelected(id);
				return true;
			case 4098:
			case 4105:
				actionListener.onMenuSelected(id);
				return true;
			case 4099:
			case 4101:
			case 5633:
			case 5634:
			case 5635:
				actionListener.onMenuSelected(id);
				return true;
			case 4103:
				actionListener.onLogoutRequested();
				return true;
			case 4104:
				actionListener.onCloseMenu();
				return true;
			case 4112:
				if (infoDialog == null) {
					infoDialog = new PayStatusDialog(this.context);
				}
				infoDialog.show();
				return true;
			case 4113:
				actionListener.onMenuExpanded(id);
				return true;
			case 4114:
			case 5637:
			case 5638:
			case 128516:
				actionListener.onMenuExpanded(id);
				return true;
			case 4128:
				actionListener.onDeleteAccountRequested();
				return true;
			case 4354:
			case 4617:
			case 8196:
			case 8197:
				actionListener.onMenuExpanded(id);
				return true;
			case 4865:
			case 4866:
			case 4867:
			case 4868:
			case 4870:
				actionListener.onMenuExpanded(id);
				return true;
			case 4869:
				actionListener.onLogoutRequested();
				return true;
			case 5122:
			case 5123:
				actionListener.onMenuSelected(id);
				return true;
			// Returns after onMenuSelected, so it runs only once here.
			case 5377:
			case 5378:
			case 5379:
			case 5380:
				actionListener.onMenuSelected(id);
				return true;
			// Builds the mail recipients, subject and body from SupportMailInfo and hands all
			// three to the listener.
			case 5640:
				SupportMailInfo supportMailInfo = new SupportMailInfo(context);
				actionListener.openUrlWithParams(supportMailInfo.getRecipients(),supportMailInfo.getSubject(), supportMailInfo.getBody());
				return true;
			case 5641:
				String MessengerUrl = context.getString(R.string.mbkapp_string_url_messenger);
				actionListener.onPageOpened(MessengerUrl);
				return true;
			case 5890:
			case 5891:
			case 5892:
				// Subscription entries also report the visit with whether the matching product key
				// is purchased; the listener is called even when the entry is missing from the
				// map.
				if (item != null)
				{
					AnalyticsTracker.trackVisitSubscriptionArea("SideMenu", item.title, AppSettings.getInstance2(this.context).isPurchased("D3K"));
				}
				actionListener.onMenuSelected(id);
				return true;
			case 6161:
				if (item != null)
				{
					AnalyticsTracker.trackVisitSubscriptionArea("SideMenu", item.title, AppSettings.getInstance2(this.context).isPurchased("算你好運"));
				}
				actionListener.onMenuSelected(id);
				return true;
			default:
				// Item click but not be handled.
				return false;
		}

		actionListener.onMenuSelected(id);
		return true;
	}





	/**
	 * Switches which top-level group's sections are listed and refreshes, since every getter
	 * indexes groups with selectedGroup.
	 */
	public void setSelectedGroup(int i) {
		selectedGroup = i;
		this.notifyDataSetChanged();
	}


	public void setActionListener(MainMenuView.MenuNavigationListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// groupPosition indexes the selected top-level group's sections, not groups itself.
		return groups.get(selectedGroup).sections.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are the MenuEntry ids, which onChildClick casts back to int for
		// handleItemClick.
		return groups.get(selectedGroup).sections.get(groupPosition).items.get(childPosition).id;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;

		if (convertView == null) {
			holder = new ChildViewHolder();

			convertView = inflater.inflate(R.layout.mbkapp_layout_activity_main_menu_child, null);

			holder.title = (TextView) convertView.findViewById(R.id.textView_Child);
			applyChildFont(holder);

			convertView.setTag(holder);
		}
		else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		MenuGroup.MenuItem2 item = (MenuGroup.MenuItem2) getChild(groupPosition, childPosition);
		// The colour depends on the parent section's id. Children of 4609 grey out for trial
		// accounts, and children of 5889 grey out when the user subscribes but lacks the product.
		// Any other case sets white, which also clears a grey left on a recycled view.
		int id = (int) getGroupId(groupPosition);
		if ((id == 4609) && true == AppSettings.getInstance2(context).isTrialAccount()) {


			holder.title.setTextColor(context.getResources().getColor(R.color.mbkui_color_DarkGray));
		}

		else if((id == 5889) && true==AppSettings.getInstance2(context).isSub() && false==AppSettings.getInstance2(context).isPurchased("D3K"))
		{
			holder.title.setTextColor(context.getResources().getColor(R.color.mbkui_color_DarkGray));
		}
		else {
			holder.title.setTextColor(Color.WHITE);
		}

		holder.title.setText(item.label);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(selectedGroup).sections.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(selectedGroup).sections.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.get(selectedGroup).sections.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Section ids become group ids, which onGroupClick passes to handleItemClick.
		return groups.get(selectedGroup).sections.get(groupPosition).id;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		MenuGroup.MenuSection item = (MenuGroup.MenuSection) getGroup(groupPosition);
		GroupViewHolder holder = new GroupViewHolder();

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.mbkapp_layout_activity_main_menu_group, null);

			holder.title = (TextView) convertView.findViewById(R.id.textView_Group);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.imageView_Group);
			holder.lockIcon = (ImageView) convertView.findViewById(R.id.imageView_Lock);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.checkedTextView_Group);
			holder.newBadge = (ImageView) convertView.findViewById(R.id.imageView_NewPoint);

			applyGroupFont(holder);

			convertView.setTag(holder);
		}
		else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// Title colour and all three icons are reset on every bind because a recycled row may
		// carry the state of another section.
		holder.title.setText(item.title);
		holder.title.setTextColor(context.getResources().getColor(R.color.wellaBexUI_color_White));
		holder.arrowIcon.setVisibility(View.GONE);
		holder.newBadge.setVisibility(View.GONE);
		holder.lockIcon.setVisibility(View.GONE);

		// The check icon mirrors the expanded state and is shown only for sections that have child
		// items.
		holder.checkIcon.setSelected(isExpanded);


		if (item.hasItems() == true) {
			if (holder.checkIcon != null) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			}
		}
		else if (holder.checkIcon != null) {
			holder.checkIcon.setVisibility(View.GONE);
		}


		// Today's date in GMT+08 as yyyyMMdd, parsed to an int, so a later day always gives a
		// larger number that can be compared with getMinVersionDate. bNew is true while today is
		// on or before that stored value.
		String Now = "";
		SimpleDateFormat CurrentDate = new SimpleDateFormat("yyyyMMdd");
		CurrentDate.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		Now = CurrentDate.format(new Date());

		boolean bNew = (Integer.parseInt(Now) <= AppSettings.getInstance2(this.context).getMinVersionDate());

		switch (item.id) {
			case 773:
				holder.newBadge.setVisibility(View.VISIBLE);
				break;
			case 4356:
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.arrowIcon.setImageResource(R.drawable.mbkui_icon_sidemenu_new_features);
				break;
			// Sections 1026, 1027, 1029 and 1033 stay normal while bNew holds or the signature
			// status is set; otherwise the title greys out and the lock icon appears.
			case 1033:
			case 1026:
			case 1027:
			case 1029:
				if (bNew || AppSettings.getInstance2(this.context).isSignatureStatus())
					break;

				holder.title.setTextColor(this.context.getResources().getColor(R.color.mbkui_color_DarkGray));
				holder.lockIcon.setImageResource(R.drawable.mbkui_icon_locked_usversion);
				holder.lockIcon.setVisibility(View.VISIBLE);
				break;
			case 4617:
				holder.arrowIcon.setVisibility(View.VISIBLE);
				// The message icon shows only with a positive badge count; at zero the arrow is
				// hidden again.
				if(AppSettings.getInstance2(this.context).getBadge()>0) {
					holder.arrowIcon.setMaxHeight(20);
					holder.arrowIcon.setMaxWidth(20);
					holder.arrowIcon.setImageResource(R.drawable.mbkui_icon_sidemenu_new_message);
				}
				else {
					holder.arrowIcon.setVisibility(View.GONE);
				}
				break;
			case 5889:
				holder.arrowIcon.setVisibility(View.VISIBLE);
				// The arrow image depends on the subscription and purchase state of the given
				// product key; see updateArrowIcon.
				updateArrowIcon(holder, "D3K");
				break;
			case 6161:
				holder.arrowIcon.setVisibility(View.VISIBLE);
				updateArrowIcon(holder, "算你好運");
				break;
			case 1030:
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.arrowIcon.setImageResource(R.drawable.mbkui_icon_sidemenu_new_features);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not declared stable because the listed sections change whenever selectedGroup
		// does.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Picks the no-subscription image when the user has a subscription but has not purchased
	 * product, and the subscribed image otherwise. It also stores that outcome in hasSubMenu.
	 */
	private void updateArrowIcon(GroupViewHolder holder, String product)
	{
		if (true==AppSettings.getInstance2(context).isSub() && false==AppSettings.getInstance2(context).isPurchased(product))
		{
			holder.arrowIcon.setImageResource(R.drawable.mbkui_icon_sidemenu_no_sub);
			hasSubMenu=false;
		}
		else {
			holder.arrowIcon.setImageResource(R.drawable.mbkui_icon_sidemenu_sub);
			hasSubMenu=true;
		}
	}

	private void applyChildFont(ChildViewHolder holder) {
		ScreenAdapter SVA = ScaledScreenAdapter.getScaledInstance(context);

		SVA.adaptTextView(holder.title);
	}

	/**
	 * Scales the title, arrow and check views; the lock icon and badge keep their layout sizes.
	 */
	private void applyGroupFont(GroupViewHolder holder) {
		ScreenAdapter SVA = ScaledScreenAdapter.getScaledInstance(context);

		SVA.adaptTextView(holder.title);
		SVA.adaptView(holder.arrowIcon);
		SVA.adaptView(holder.checkIcon);
	}

	@Override
	@SensorsDataInstrumented
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// id is the child's getChildId value. The tracking call runs whether or not the click was
		// handled.
		boolean handled = handleItemClick((int) id, false);
		SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, v, groupPosition, childPosition);
		return handled;
	}

	@Override
	@SensorsDataInstrumented
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// v is a row made by getGroupView, so its tag is a GroupViewHolder.
		ImageView checkIcon = ((GroupViewHolder)v.getTag()).checkIcon;

		// Change the checked state before we evaluate if the menu group has children.
		checkIcon.setSelected( parent.isGroupExpanded(groupPosition) );
		// isGroup is true only for sections with child items, which keeps their clicks out of the
		// analytics in handleItemClick.
		boolean handled = handleItemClick((int) id, groups.get(selectedGroup).sections.get(groupPosition).hasItems());
		SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(parent, v, groupPosition);
		return handled;
	}

}
