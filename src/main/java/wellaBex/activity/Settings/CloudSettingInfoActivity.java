/*
 * Lists cloud setting files with their descriptions and last modification times. initViews reads
 * the file list from a serializable intent extra. setupStatusBar creates the adapter once a screen
 * adapter is available. onRefreshRequested then hands the list and a ModifyTimeStore for the app
 * name to the adapter, which redraws every row. Each row looks up its time by file name and
 * reformats it into a slash-separated display pattern.
 */
package wellaBex.activity.Settings;

import wellaBex.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

import java.io.Serializable;
import java.util.ArrayList;

import app.AppSettings;
import app.info.ModifyTimeStore;
import app.util2.DateUtils;
import layout.ScreenAdapter;

public class CloudSettingInfoActivity extends BaseActivity {
    private RecyclerView recyclerView = null;
    private CloudSettingFileAdapter fileAdapter = null;
    private ArrayList<CloudSettingFileData> fileList = null;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_cloud_setting_info;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitleText("設定檔資訊");

        recyclerView =  (RecyclerView) findViewById(R.id.recyclerview_cloud_setting_info);
        // The cast is unchecked: the extra must hold an ArrayList of CloudSettingFileData, and a
        // list of another element type only fails when a row is bound.
        fileList = (ArrayList<CloudSettingFileData>) getIntent().getSerializableExtra("BUNDLE_CLOUD_SETTING_FILE");
    }

    @Override
    protected void setupContent(FragmentManager fm) {

    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void setupStatusBar(ScreenAdapter activityHelper) {
        super.setupStatusBar(activityHelper);

        activityHelper.adaptView(findViewById(R.id.constraintLayout_Title));
        activityHelper.adaptTextView((TextView) findViewById(R.id.tvFileName));
        activityHelper.adaptTextView((TextView) findViewById(R.id.tvUpdateTime));

        // The adapter is built here because its holders need the screen adapter for scaling;
        // onRefreshRequested uses fileAdapter, so it depends on this step having run first.
        fileAdapter = new CloudSettingFileAdapter(activityHelper);
        recyclerView.setAdapter(fileAdapter);
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void onRefreshRequested() {
        // A new store is created on every refresh and passed along with the same file list.
        ModifyTimeStore mts = new ModifyTimeStore(AppSettings.getInstance2(this).getAppName());
        fileAdapter.setFiles(fileList, mts);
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

    /**
     * Serializable so a list of these can travel in an intent extra; the file name is the key for
     * the modification-time lookup, and the description is the text shown.
     */
    public static class CloudSettingFileData implements Serializable {
        String m_strFileName;
        String m_strDescription;

        public CloudSettingFileData(String fileName, String strDescription) {
            m_strFileName = fileName;
            m_strDescription = strDescription;
        }

        public String getDescription() {
            return m_strDescription;
        }

        public String getFileName() {
            return m_strFileName;
        }
    }

    class CloudSettingFileAdapter extends RecyclerView.Adapter<CloudSettingFileAdapter.FileViewHolder> {
        private ArrayList<CloudSettingFileData> files = null;
        private ScreenAdapter activityHelper = null;
        /**
         * Holds the store of modification times, looked up by file name.
         */
        private ModifyTimeStore  modifyTimes = null;

        public CloudSettingFileAdapter(ScreenAdapter screenAdapter) {
            activityHelper = screenAdapter;
            // Starting with an empty list means no row is bound, and modifyTimes is not read,
            // until setFiles supplies both.
            files = new ArrayList<CloudSettingFileData>();
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            holder.bind(files.get(position));
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mbkapp_layout_activity_cloud_setting_info_item, parent, false);
            return new FileViewHolder(view);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setFiles(ArrayList<CloudSettingFileData> files, ModifyTimeStore modifyTimes) {
            // Stores the given list reference and the store together; getItemCount calls size on
            // the list, so it must be non-null. notifyDataSetChanged rebinds every row because no
            // per-item changes are tracked.
            this.files = files;
            this.modifyTimes = modifyTimes;

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            private TextView descriptionText = null;
            private TextView timeText = null;

            public FileViewHolder(View itemView) {
                super(itemView);

                descriptionText = itemView.findViewById(R.id.tv_file_name);
                timeText = itemView.findViewById(R.id.tv_update_time);

                activityHelper.adaptView(itemView.findViewById(R.id.constraintLayout_Item));
                activityHelper.adaptTextView(descriptionText);
                activityHelper.adaptTextView(timeText);
            }

            public void bind(CloudSettingFileData fileData) {
                descriptionText.setText(fileData.getDescription());

                // The raw time is looked up by file name, not by the description that is
                // displayed.
                String rawTime = modifyTimes.get(fileData.getFileName());
                String modTime = DateUtils.reformatDate(
                        rawTime,
                        "yyyy:MM:dd HH:mm:ss",
                        "yyyy/MM/dd HH:mm:ss");

                // A result of "-" is treated as a failed parse of the colon-separated form, such
                // as a 14-digit stamp with no separators; if the second attempt also gives "-",
                // that is what the row shows.
                if(modTime.equals("-")) {
                    // 改用無分隔符號的時間格式解析
                    modTime = DateUtils.reformatDate(
                            rawTime,
                            "yyyyMMddHHmmss",
                            "yyyy/MM/dd HH:mm:ss");
                }

                timeText.setText(modTime);
            }
        }
    }
}
