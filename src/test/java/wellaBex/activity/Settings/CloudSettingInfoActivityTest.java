/*
 * Launches CloudSettingInfoActivity with two cloud files in its intent extra, after binding the
 * quote service. It lays the window out at a fixed size and reads the file-name text of each list
 * row. The test expects the display names in the order the files were given.
 */
package wellaBex.activity.Settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;

/**
 * 系統設定 → 雲端設定資訊 as SettingsSystemFragment opens it (its list of cloud files as the extra): once
 * the service is bound, the page's list lays out a row per file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudSettingInfoActivityTest {

    @Test
    public void listsARowPerCloudFile() {
        Context context = RuntimeEnvironment.getApplication();
        // Bound before the activity is built, since the page fills its list only once the service
        // is bound.
        AppHost.bindQuoteService();
        ArrayList<CloudSettingInfoActivity.CloudSettingFileData> files = new ArrayList<>();
        // The second argument is the text a row shows; the first is the file's name, which never
        // appears in the assertion.
        files.add(new CloudSettingInfoActivity.CloudSettingFileData("SingleFieldOrder.data", "單欄設定"));
        files.add(new CloudSettingInfoActivity.CloudSettingFileData("portfolio.data", "自選設定"));
        CloudSettingInfoActivity activity = Robolectric.buildActivity(CloudSettingInfoActivity.class,
                new Intent(context, CloudSettingInfoActivity.class).putExtra("BUNDLE_CLOUD_SETTING_FILE", files))
                .setup().get();
        // Runs the work that binding and setup posted to the main looper, so the list has its data
        // before layout.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // A RecyclerView creates its row views only during layout. 720 by 1280 pixels is the
        // configured 360 by 640 dp at xhdpi's density of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);

        RecyclerView list = activity.findViewById(R.id.recyclerview_cloud_setting_info);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        // A missing row or a row showing the file name instead of the display name fails here.
        assertEquals(List.of("單欄設定", "自選設定"), names);
    }
}
