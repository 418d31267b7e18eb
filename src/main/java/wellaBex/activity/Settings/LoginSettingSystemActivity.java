/*
 * Shows a read-only list of system and connection details: time, network availability, device
 * model and OS, app version and three server endpoints. loadSystemInfo fills an insertion-ordered
 * map, starts a background thread to resolve the NM host, and rebuilds the whole list from the
 * map. When the thread finishes, it stores its result and the single matching row is refreshed on
 * the main thread through the handler. The map is shared state, guarded by synchronizing on it,
 * and row order follows its insertion order.
 */
package wellaBex.activity.Settings;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

import define.IPAddressData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.AppSettings;
import app.info.NetworkChecker;
import renvaTra.BrokerConfig;
import layout.ScreenAdapter;
import netutil.IpAddressUtil;
import settings2.SettingItem;
import settings2.SettingsAdapter;

public class LoginSettingSystemActivity extends AppCompatActivity {
    private Toolbar toolbar = null;
    private View toolbarContainer = null;
    private TextView titleView = null;
    private SettingsAdapter settingAdapter = new SettingsAdapter();
    /**
     * Insertion order is both the displayed row order and what updateInfoItem counts to find a
     * key's row index.
     */
    private final LinkedHashMap<String, String> infoMap = new LinkedHashMap<>();
    /**
     * Created while the activity object is constructed on the main thread, so updates posted to it
     * run where the adapter may be changed.
     */
    private Handler handler = new Handler();
    private Thread refreshThread;
    private Thread networkThread;

    /**
     * 初始化工具列的方法，用來自訂 Toolbar 樣式與設定
     */
    private void initToolbar() {
        //getView
        toolbar = findViewById(R.id.toolbar);

        // The custom container and titleView are only set up when the layout has a toolbar.
        if (toolbar != null) {
            //建立自訂的 toolbar 容器
            toolbarContainer = LayoutInflater.from(this).inflate(R.layout.mbkapp_layout_toolbar_style_base, null);
            //將預設 ActionBar 替換為自訂 toolbar
            setSupportActionBar(toolbar);
            //將自訂容器加進 toolbar 中（可加入如按鈕、標題）
            toolbar.addView(toolbarContainer);
            //顯示回上一頁按鈕(左上角返回鍵
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false); // 不使用自動顯示的標題，可自訂
                getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 顯示返回上一頁(返回鍵)
            }

            //查找自訂容器內的 TextView 用來設定標題文字
            titleView = toolbarContainer.findViewById(R.id.toolbar_title);
        }
    }

    /**
     * 設定標題文字的方法，用來自訂 toolbar 文字
     */
    private void setTitleText(String titleText){
        titleView.setText(titleText);
    }

    /**
     * With bReloadAll, the whole list is rebuilt from the map on the calling thread and strKey is
     * ignored. Otherwise the key's position in insertion order is used as its row index, and the
     * replacement row is posted to the handler; a key absent from the map changes nothing. A null
     * value shows as empty text, and the third argument is true only for a non-empty value.
     */
    private void updateInfoItem(final String strKey, boolean bReloadAll) {
        synchronized (infoMap) {
            if (bReloadAll) // reload all
            {
                List<SettingItem> lstItems = new ArrayList<>();
                for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                    final String strItem = (entry.getValue() != null) ? entry.getValue() : "";
                    lstItems.add(new SettingItem(entry.getKey(), strItem, !strItem.isEmpty()));
                }

                settingAdapter.replaceItems(lstItems);
            } else {
                // find the matched item
                int nFoundIndex = -1;
                // Example: with keys inserted as time, network, model, OS, version and NM, the NM
                // key is found at index 5, the same row the full rebuild gave it, because rows are
                // built in the same order.
                int idx = 0;
                for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                    if (entry.getKey().equals(strKey)) {
                        nFoundIndex = idx;
                        break;
                    }
                    ++idx;
                }

                if (nFoundIndex >= 0) {
                    final int foundIndex = nFoundIndex;
                    // The value is read again when the posted task runs, so the row shows the
                    // map's value at that moment, not at the moment of posting.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final String strItem = (infoMap.get(strKey) == null) ? "" : infoMap.get(strKey);
                            if (strItem != null && strItem.isEmpty()) {
                            }
                            settingAdapter.updateItem(foundIndex, new SettingItem(strKey, strItem, strItem != null && !strItem.isEmpty()));
                        }
                    });
                }
            }
        }
    }

    private void loadSystemInfo() {
        // The current time is formatted with the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currentTime = new Date(System.currentTimeMillis());
        infoMap.put(getString(R.string.mbkapp_string_current_time), sdf.format(currentTime));

        if(NetworkChecker.isNetworkAvailable(this)) {
            infoMap.put(getString(R.string.mbkapp_string_network_status), getString(R.string.mbkapp_string_yes));
        } else {
            infoMap.put(getString(R.string.mbkapp_string_network_status), getString(R.string.mbkapp_string_no));
        }

        infoMap.put(getString(R.string.mbkapp_string_device_model), Build.MODEL);

        infoMap.put(getString(R.string.mbkapp_string_device_os), Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")");

        infoMap.put(getString(R.string.mbkapp_app_version), AppSettings.getInstance2(this).getAppVersion());

        BrokerConfig config = BrokerConfig.getInstance(this);
        final IPAddressData nmSocket = config.getLastShowNowSocket(IPAddressData.NetworkType.NM);
        IPAddressData psSocket = config.getLastShowNowSocket(IPAddressData.NetworkType.PS);
        IPAddressData ipSocket = config.getLastShowNowSocket(IPAddressData.NetworkType.IP);

        // The NM key is inserted here, before the thread starts, so its position ahead of the PS
        // and phone rows is fixed however soon the lookup finishes; it shows empty until then.
        infoMap.put(getString(R.string.mbkapp_string_nm_ip_port), "");

        // A new lookup starts only when none is alive, so repeated calls do not stack threads.
        if(networkThread == null || (! networkThread.isAlive())) {
            networkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The lookup runs without the lock; the lock is held only to store the result.
                    String nmIp;
                    try{
                        // Resolves the host, keeps its last two segments and appends the port in
                        // parentheses; any failure, including a null nmSocket, yields an empty
                        // value.
                        nmIp = IpAddressUtil.lastTwoSegments(IpAddressUtil.resolveHostAddress(nmSocket.getIp())) + "(" + nmSocket.getPort() + ")";
                    } catch (Exception ex) {
                        nmIp = "";
                    }
                    synchronized (infoMap) {
                        infoMap.put(getString(R.string.mbkapp_string_nm_ip_port), nmIp);
                        // Called while holding the lock; Java locks are reentrant, so the nested
                        // synchronized in updateInfoItem does not block, and the adapter change
                        // itself runs later through the handler.
                        updateInfoItem(getString(R.string.mbkapp_string_nm_ip_port), false);
                    }
                }
            });
            networkThread.start();
        }

        // Load base info
        String psIp = ((psSocket != null) ? IpAddressUtil.lastTwoSegments(psSocket.getIp()) + "(" + psSocket.getPort() + ")": "");
        String ipIp = ((ipSocket != null) ? ipSocket.getIp(): "");
        synchronized (infoMap) {
            infoMap.put(getString(R.string.mbkapp_string_ps_ip_port), psIp);
            infoMap.put(getString(R.string.mbkapp_string_phone_ip_port), ipIp);
        }

        // The full rebuild happens right away, with the NM row still empty unless the thread has
        // already stored its value; the thread's single-row update fills it in later.
        updateInfoItem("", true);
    }

    protected void initViews() {
        initToolbar();
        // Initialize RecyclerView
        setTitleText(getString(R.string.mbkapp_string_fragment_settings_system));
        RecyclerView recyclerView = findViewById(R.id.settingRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(settingAdapter);

        loadSystemInfo();
    }

    /**
     * Scales the toolbar and title to the screen, and skips either one when it is absent.
     */
    protected void applySkin(final ScreenAdapter screenAdapter) {
        if (toolbar != null) {
            screenAdapter.adaptView(toolbar);
            toolbar.setMinimumHeight(toolbar.getHeight());
        }

        if (titleView != null)
            screenAdapter.adaptTextView(titleView);
    }

    /**
     * 活動的主要生命週期方法，會在 Activity 建立時呼叫
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //設定無標題樣式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //呼叫父類別的 onCreate 方法
        super.onCreate(savedInstanceState);
        // The content view must exist before initViews looks up views, and applySkin runs after
        // initViews because it uses the toolbar and titleView set there.
        setContentView(getLayoutId());
        initViews(); //初始化元件
        applySkin(ScreenAdapter.getInstance(this)); //套用當前主題或佈局配置
    }

    protected int getLayoutId() {
        return R.layout.activity_system_setting;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupting only sets each thread's interrupt flag; the NM lookup has no interrupt
        // checks, so it may still finish and post its row update.
        if (refreshThread != null)
            refreshThread.interrupt();

        if(networkThread != null) {
            networkThread.interrupt();
        }
    }
}
