/*
 * Shows a read-only list of device and connection details in a RecyclerView. initViews fills an
 * insertion-ordered map with labels and values and pushes the whole list to the adapter once, with
 * the three IP/port rows left empty. A refresh request runs loadIpInfo on a background thread.
 * That thread writes the real values into the same map under its lock and posts single-row updates
 * through the handler to the thread that created the activity.
 */
package wellaBex.activity.Settings;

import wellaBex.activity.BaseActivity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppSettings;

import com.midero.wellaBex.R;

import app.info.NetworkChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import settings2.SettingItem;
import settings2.SettingsAdapter;

public class SystemSettingActivity extends BaseActivity {

    /**
     * Created with the activity so initViews can attach it before any items are loaded.
     */
    private SettingsAdapter adapter = new SettingsAdapter();
    /**
     * At most one loader runs at a time: onRefreshRequested checks isAlive before starting
     * another, and onStop interrupts it.
     */
    private Thread loaderThread;
    /**
     * Keys are localised labels, and the LinkedHashMap's insertion order is also the row order in
     * the adapter. Putting an existing key again keeps its place. The map is the lock shared by
     * the UI thread and the loader thread.
     */
    private final LinkedHashMap<String, String> items = new LinkedHashMap<>();
    /**
     * Bound to the looper of the thread that constructs the activity, so runnables posted from the
     * loader thread update the adapter there.
     */
    private Handler handler = new Handler();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_setting;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(getString(R.string.mbkapp_string_fragment_settings_system));

        RecyclerView rv = findViewById(R.id.settingRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        // Runs after the adapter is attached, so replaceItems fills the visible list.
        loadSystemInfo();
    }

    private void loadSystemInfo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        Date currentTime = new Date(System.currentTimeMillis());
        // The time is taken once here and is not updated by a later refresh.
        items.put(getString(R.string.mbkapp_string_current_time), sdf.format(currentTime));
        items.put(getString(R.string.mbkapp_string_network_status),
                getString(NetworkChecker.isNetworkAvailable(this) ? R.string.mbkapp_string_yes : R.string.mbkapp_string_no));
        items.put(getString(R.string.mbkapp_string_device_model), Build.MODEL);
        // Shows the release name followed by the SDK level in parentheses.
        items.put(getString(R.string.mbkapp_string_device_os), Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")");
        items.put(getString(R.string.mbkapp_app_version), AppSettings.getInstance(this).getAppVersion());
        // These empty placeholders reserve the last three rows so later updates can find them by
        // position. Their empty values make the SettingItem flag false.
        items.put(getString(R.string.mbkapp_string_nm_ip_port), "");
        items.put(getString(R.string.mbkapp_string_ps_ip_port), "");
        items.put(getString(R.string.mbkapp_string_phone_ip_port), "");
        // The key argument is ignored when isInit is true.
        refreshItems("", true);
    }

    /**
     * With isInit true, rebuilds every row from the map and replaces the adapter contents on the
     * calling thread. Otherwise finds the zero-based position of key by walking the map in order
     * and posts an update for that one row. A key that is not in the map leaves the position at
     * -1, and nothing is posted.
     */
    private void refreshItems(final String key, boolean isInit) {
        synchronized (items) {
            if (isInit) {
                List<SettingItem> list = new ArrayList<>();
                for (Map.Entry<String, String> item : items.entrySet()){
                    String v = "";
                    if (item.getValue() != null) {
                        v = item.getValue();
                    }
                    // The third argument is true only for a non-empty value, and a null value is
                    // shown as an empty string.
                    list.add(new SettingItem(
                            item.getKey(),
                            v,
                            !v.isEmpty()
                    ));
                }
                adapter.replaceItems(list);
            } else {
                int position = -1;
                int i = 0;
                // Example: the key put sixth in loadSystemInfo is found at i = 5, which matches
                // its adapter row.
                for (Map.Entry<String, String> item : items.entrySet()) {
                    if (item.getKey().equals(key)) {
                        position = i;
                        break;
                    }
                    i++;
                }
                if (position >= 0) {
                    final int pos = position;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the value when the runnable runs, not when it was posted, so
                            // the row shows whatever the loader stored last.
                            String v = items.get(key);
                            if (items.get(key) == null) {
                                v = "";
                            } else {
                                v = items.get(key);
                            }
                            adapter.updateItem(pos, new SettingItem(
                                    key,
                                    v,
                                    v != null && !v.isEmpty()
                            ));
                        }
                    });
                }
            }
        }
    }

     /**
      * Runs on the loader thread. Holding the lock across all three writes and refreshes keeps a
      * full rebuild from interleaving with them, and the synchronized block inside refreshItems
      * re-enters the same lock.
      */
     private void loadIpInfo() {
         synchronized (items) {
             items.put(getString(R.string.mbkapp_string_ps_ip_port), ConnectionInfo.getPsIpPort());
             items.put(getString(R.string.mbkapp_string_nm_ip_port), ConnectionInfo.getNmIpPort());
             items.put(getString(R.string.mbkapp_string_phone_ip_port), ConnectionInfo.getPhoneIpPort());
             // Each call only posts to the handler, so the adapter changes happen on the handler's
             // thread.
             refreshItems(getString(R.string.mbkapp_string_nm_ip_port), false);
             refreshItems(getString(R.string.mbkapp_string_ps_ip_port), false);
             refreshItems(getString(R.string.mbkapp_string_phone_ip_port), false);
         }
     }

    @Override
    protected void onRefreshRequested() {
        // A refresh is ignored while an earlier load is still running.
        if (loaderThread == null || !loaderThread.isAlive()) {
            loaderThread = new Thread(() -> loadIpInfo());
            loaderThread.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loaderThread != null) {
            // Interrupt only sets the thread's interrupt flag and does not wait for the thread to
            // end.
            loaderThread.interrupt();
        }
    }

    @Override
    protected void setupContent(FragmentManager fmg) {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    protected void onSymbolsReady() {

    }

    @Override
    protected void onAppClosing() {

    }
}
