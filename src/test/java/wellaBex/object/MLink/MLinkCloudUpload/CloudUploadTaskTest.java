/*
 * Tests the MLink cloud upload and download paths, against a local web server and by calling
 * private members through reflection. Every callback appends a tagged entry to one StringBuilder,
 * so each test can assert the exact sequence of callbacks as a single string. takeCalls drains the
 * main looper before reading, so replies posted there are counted, and then clears the log. The
 * last test checks that non-JSON bodies are rejected by the download parser and read as no update
 * by the version parser.
 */
package wellaBex.object.MLink.MLinkCloudUpload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.AppSettings;
import app.device.DeviceInfo;
import app.login.LoginResponse;
import app.mlink.cloud.ApiResponse;
import app.mlink.cloud.CloudDnResponseParser;
import app.mlink.cloud.DownloadData;
import app.mlink.cloud.ResponseParser;
import app.quote2.StockItem;
import app.report.AppVersionParser;
import app.update.UpdateInfo;
import standin.web.WebStandin;
import wellaBex.object.MLink.MLinkCloudDownload.MLinkCloudDnResEnumType;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginController;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginResEnumType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudUploadTaskTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A shared log of callbacks in which each entry ends with a semicolon, for example
     * error:7:full; for a refused upload.
     */
    private final StringBuilder calls = new StringBuilder();

    private final CloudUploadTask.UploadCallback callback = new CloudUploadTask.UploadCallback() {
        @Override
        public void onSuccess(ApiResponse data) {
            calls.append("ok:").append(data.getValue(MLinkCloudUpResEnumType.RESPONSE_MSG)).append(';');
        }

        @Override
        public void onError(int code, String message) {
            calls.append("error:").append(code).append(':').append(message).append(';');
        }
    };

    /**
     * Logs only successful downloads and error notices. The remote timestamp is logged before the
     * data, so an empty time and empty data give downloaded::;.
     */
    private final MLinkCloudUtils.CloudCallback download = new MLinkCloudUtils.CloudCallback() {
        @Override
        public void onDownloadSuccess(DownloadData data, String remoteTimestamp, String localTimestamp) {
            calls.append("downloaded:").append(remoteTimestamp).append(':').append(data.getValue(MLinkCloudDnResEnumType.DATA)).append(';');
        }

        @Override
        public void onDataReceived(ArrayList<StockItem> list) {
        }

        @Override
        public void onErrorNotify(int code, String message, boolean isDeleteDB) {
            calls.append("error:").append(code).append(';');
        }

        @Override
        public void onError(int code, String message) {
        }
    };

    @Test
    public void uploadFormKeepsTheTokenOutOfTheBodyAndRepliesReachTheCallback() throws Exception {
        CloudUploadRequest request = new CloudUploadRequest(MLinkCloudUpReqEnumType.UPLOAD.STOCK_MANAGE);
        request.setValue(MLinkCloudUpReqEnumType.TAG_AUTH, "secret-token");
        request.setValue(MLinkCloudUpReqEnumType.TAG_FILE_NAME, "庫存");
        request.setValue(MLinkCloudUpReqEnumType.TAG_MERGE, "N");
        CloudUploadTask task = new CloudUploadTask(callback, request);

        // encodeParams is private, so it is reached through reflection. The expected form has an
        // empty acc and the file name percent-encoded as UTF-8, and the auth value set above
        // appears nowhere in it.
        Method encode = CloudUploadTask.class.getDeclaredMethod("encodeParams", HashMap.class);
        encode.setAccessible(true);
        assertEquals("acc=&&type=config&fn=%E5%BA%AB%E5%AD%98&d=&time=&m=N",
                encode.invoke(task, request.getParams()));

        // onPostExecute is called directly, without running the task. A null reply reaches onError
        // as 6100 with an empty message, a non-zero ret_code passes that code and ret_msg to
        // onError, and ret_code 0 passes the reply to onSuccess.
        task.onPostExecute(null);
        task.onPostExecute(new ResponseParser("{\"ret_code\":\"7\",\"ret_msg\":\"full\"}").parse());
        task.onPostExecute(new ResponseParser("{\"ret_code\":\"0\",\"ret_msg\":\"saved\"}").parse());
        assertEquals("error:6100:;error:7:full;ok:saved;", calls.toString());
    }

    private String takeCalls() {
        shadowOf(Looper.getMainLooper()).idle();
        String s = calls.toString();
        calls.setLength(0);
        return s;
    }

    @Test
    public void cloudAnswersWithoutALoginAndForAFileNeverUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance2(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);     // each request runs as it is sent
        MLinkCloudUtils cloud = new MLinkCloudUtils(app);
        try (WebStandin web = new WebStandin(tmp.getRoot().toPath())) {
            // The stored password hash is built with DeviceInfo.md5 from the password wrapped in
            // the same fixed string on both sides, and the login below only succeeds if its hash
            // matches.
            web.addAccount("ann@example.com", "M100001", DeviceInfo.md5("examplecorp" + "pw" + "examplecorp"), "Ann");

            // Without a login's token the cloud refuses.
            cloud.uploadPortfolioContent(callback, false);
            // No auth has been saved yet, so the upload reports error -2.
            assertTrue(takeCalls().startsWith("error:-2:"));

            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // A successful login saves the token through saveUserAuth, while a refusal is logged,
            // so the empty log afterwards shows the login succeeded.
            new MLinkLoginController(activity, new MLinkLoginController.LoginListener() {
                @Override
                public void onLoginSuccess(LoginResponse response) {   // as the login screen keeps it
                    settings.saveUserAuth(activity, response.getValue(MLinkLoginResEnumType.RESPONSE_MSG));
                }

                @Override
                public void onLoginFailed(int code, String message) {
                    calls.append("refused:").append(code).append(';');
                }
            }).loginWithPassword("ann@example.com", "pw");
            assertEquals("", takeCalls());

            // A file never uploaded comes without time or data, and the local copy goes up in its place.
            settings.getSymbolGroupFile().saveCustomSymbols(0, new ArrayList<>(Collections.singletonList(new SymbolObj("2330", "台積電", (byte) 16))));
            String local = settings.getSymbolGroupFile().getGroupFileString("portfolio.data");
            assertTrue(local.contains("2330"));
            cloud.uploadPortfolio(download);
            assertEquals("downloaded::;", takeCalls());
            cloud.uploadPortfolio(download);
            // The second call finds the copy uploaded by the first, so it reports a non-empty time
            // and the local content as its data.
            String again = takeCalls();
            assertTrue(again, again.endsWith(":" + local + ";"));
            assertFalse(again.startsWith("downloaded::"));
        }
    }

    @Test
    public void restoredChartSettingsKeepTheCloudTimeReadable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // restoreConfig is private. It is given a chart-setting JSON named by pn and a cloud time,
        // and it must return true.
        Method restore = MLinkCloudUtils.class.getDeclaredMethod("restoreConfig", String.class, String.class);
        restore.setAccessible(true);
        assertTrue((Boolean) restore.invoke(new MLinkCloudUtils(app), "{\"pn\":\"自設\",\"vs\":7}", "20240315093000"));
        // The cloud time is kept under the setting's pn name and read back unchanged.
        assertEquals("20240315093000", MLinkCloudUtils.getLocalTimestamp(app, "自設"));
    }

    @Test
    public void badBodies() {
        try {
            // A body that is not JSON makes the download parser's constructor throw JSONException,
            // and reaching the next line fails the test.
            new CloudDnResponseParser("<html>busy</html>");
            throw new AssertionError("a body that is no JSON is no download");
        } catch (JSONException expected) {
        }
        // The version parser reads the same kind of body as an UpdateInfo with no forced update,
        // no optional update and no bulletin, rather than throwing.
        UpdateInfo info = AppVersionParser.parseAppVersion("<html>busy");
        assertFalse(info.needsForceUpdate("1.0"));
        assertFalse(info.hasOptionalUpdate("1.0"));
        assertFalse(info.hasBulletin());
    }
}
