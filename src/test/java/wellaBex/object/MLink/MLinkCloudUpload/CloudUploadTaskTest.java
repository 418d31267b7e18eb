package wellaBex.object.MLink.MLinkCloudUpload;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.mlink.cloud.ApiResponse;
import app.mlink.cloud.ResponseParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudUploadTaskTest {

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

    @Test
    public void uploadFormKeepsTheTokenOutOfTheBodyAndRepliesReachTheCallback() throws Exception {
        CloudUploadRequest request = new CloudUploadRequest(MLinkCloudUpReqEnumType.UPLOAD.STOCK_MANAGE);
        request.setValue(MLinkCloudUpReqEnumType.TAG_AUTH, "secret-token");
        request.setValue(MLinkCloudUpReqEnumType.TAG_FILE_NAME, "庫存");
        request.setValue(MLinkCloudUpReqEnumType.TAG_MERGE, "N");
        CloudUploadTask task = new CloudUploadTask(callback, request);

        Method encode = CloudUploadTask.class.getDeclaredMethod("encodeParams", HashMap.class);
        encode.setAccessible(true);
        assertEquals("acc=&&type=config&fn=%E5%BA%AB%E5%AD%98&d=&time=&m=N",
                encode.invoke(task, request.getParams()));

        task.onPostExecute(null);
        task.onPostExecute(new ResponseParser("{\"ret_code\":\"7\",\"ret_msg\":\"full\"}").parse());
        task.onPostExecute(new ResponseParser("{\"ret_code\":\"0\",\"ret_msg\":\"saved\"}").parse());
        assertEquals("error:6100:;error:7:full;ok:saved;", calls.toString());
    }
}
