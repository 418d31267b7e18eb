/*
 * Lists the profiles of a ProfileStore by name and reports which one the user taps. The store
 * comes from a SettingProvider on the parent fragment or host activity. onDataReady fetches the
 * store again and refreshes the list; until the first fetch the list is empty. Taps on positions
 * that hold a profile go to a MenuClickListener found the same way.
 */
package melreRen.fragment.MBkTa.MBkTaSetting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;
import layout.ScaledScreenAdapter;

import app.chart2.Profile;
import app.chart2.ProfileStore;

import melreRen.base.MBkUIFragment;

public class MBkTaSettingMenuFragment extends MBkUIFragment {

    private MenuAdapter adapter;
    private ScaledScreenAdapter viewStyler;
    private ListView listView;

    /**
     * Null until onDataReady gets it from a provider; while it is null the adapter shows no rows.
     */
    private ProfileStore settings = null;
    private SettingProvider provider;
    private MenuClickListener clickListener;

    @Override
    public void onQuoteConnectFailed() {

    }

    /**
     * Supplies the ProfileStore that this menu lists. It is fetched again on every onDataReady.
     */
    public interface SettingProvider {
        ProfileStore getSettings();
    }

    /**
     * Receives the tapped list position, which is also the profile's index in the store.
     */
    public interface MenuClickListener {
        void onMenuItemClicked(int oid);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ta_setting_menu;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // The styler is created here because getView uses it on every newly inflated row.
        viewStyler = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {

    }

    @Override
    protected void onDataReady() {
        // Without a provider the previous store is kept, but the list is still refreshed.
        if (provider != null) {
            settings = provider.getSettings();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment fragment = getParentFragment();
        if (fragment instanceof SettingProvider) {
            provider = (SettingProvider) fragment;
        }
        if (fragment instanceof MenuClickListener) {
            clickListener = (MenuClickListener) fragment;
        }
        // The activity is checked after the parent fragment, so it takes over either role when
        // both implement it.
        if (activity instanceof SettingProvider) {
            provider = (SettingProvider) activity;
        }
        if (activity instanceof MenuClickListener) {
            clickListener = (MenuClickListener) activity;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        provider = null;
        clickListener = null;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // Only positions where the store has a profile are reported. The menu has no header,
            // so positions match profile indexes directly.
            if (settings.getProfile(index) != null) {
                if (clickListener != null) {
                    clickListener.onMenuItemClicked(index);
                }
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, index);
        }
    };

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return settings == null ? 0 : settings.getProfileCount();
        }

        @Override
        public Object getItem(int position) {
            // Returns the Integer 0 rather than null when no store is set.
            return settings == null ? 0 : settings.getProfile(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Scaling is applied once per inflated row; recycled rows only get new text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ta_setting_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
                viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                viewStyler.adaptView(viewHolder.layout);
                View arrowNext = convertView.findViewById(R.id.item_arrow);
                viewStyler.adaptView(arrowNext);
                viewStyler.adaptTextView(viewHolder.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Profile profile = null;
            // Positions past the store's count, or a null profile, show a dash instead of a name.
            if (settings != null && position < settings.getProfileCount()) {
                profile = settings.getProfile(position);
            }
            viewHolder.title.setText(profile == null ? "-" : profile.getName());
            return convertView;
        }

        class ViewHolder {
            TextView title;
            RelativeLayout layout;
        }
    }

}
