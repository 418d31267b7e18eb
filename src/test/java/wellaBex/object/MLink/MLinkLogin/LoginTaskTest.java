package wellaBex.object.MLink.MLinkLogin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.LoginResponse;
import app.login.LoginResponseParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTaskTest {

    private final StringBuilder calls = new StringBuilder();

    private final LoginTask.LoginCallback callback = new LoginTask.LoginCallback() {
        @Override
        public void onSuccess(LoginResponse data) {
            calls.append("ok:").append(data.getValue(MLinkLoginResEnumType.USER_NAME)).append(';');
        }

        @Override
        public void onError(int code, String message) {
            calls.append("error:").append(code).append(':').append(message).append(';');
        }
    };

    @Test
    public void loginFormSendsEveryTagAndRepliesReachTheCallback() throws Exception {
        LoginRequest request = new LoginRequest(MLinkLoginReqEnumType.LOGIN.Iw_MoneyLink);
        request.setValue(MLinkLoginReqEnumType.TAG_ACCOUNT, "a b@c");
        request.setValue(MLinkLoginReqEnumType.TAG_PASSWORD, "p&w");
        LoginTask task = new LoginTask(callback, request);

        Method encode = LoginTask.class.getDeclaredMethod("encodeParams", HashMap.class);
        encode.setAccessible(true);
        assertEquals("lw=ML&idf=&ver=&plat=&acc=a+b%40c&pw=p%26w&nm=&os=&md=&did=&mac=&pn=&em=",
                encode.invoke(task, request.getParams()));

        task.onPostExecute(null);
        task.onPostExecute(new LoginResponseParser("{\"ret_code\":\"12\",\"ret_msg\":\"wrong password\"}").getMap());
        task.onPostExecute(new LoginResponseParser("{\"ret_code\":\"0\",\"username\":\"Ann\"}").getMap());
        assertEquals("error:6100:連線逾時;error:12:wrong password;ok:Ann;", calls.toString());
    }
}
