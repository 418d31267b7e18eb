/*
 * Checks LoginTask's form body and its handling of replies. The first test reaches the private
 * encodeParams by reflection, then calls onPostExecute itself with no result, a refusing reply and
 * an accepting reply. The second sends real requests to a WebStandin holding one account. Both
 * tests read the outcome from calls, where the callback logs each call in order.
 */
package wellaBex.object.MLink.MLinkLogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.login.LoginResponse;
import app.login.LoginResponseParser;
import app.support.ServerUrls;
import standin.web.WebStandin;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTaskTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One assertEquals on this log checks order and content together; JUnit makes a new instance
     * for each test, so the log starts empty.
     */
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

        // The expected body shows the encoding rules: a space becomes +, @ becomes %40, & becomes
        // %26, and tags that were never set still appear with an empty value.
        Method encode = LoginTask.class.getDeclaredMethod("encodeParams", HashMap.class);
        encode.setAccessible(true);
        assertEquals("lw=ML&idf=&ver=&plat=&acc=a+b%40c&pw=p%26w&nm=&os=&md=&did=&mac=&pn=&em=",
                encode.invoke(task, request.getParams()));

        // Called directly, so nothing is sent: null gives error 6100, ret_code 12 passes its code
        // and ret_msg to onError, and ret_code 0 reaches onSuccess.
        task.onPostExecute(null);
        task.onPostExecute(new LoginResponseParser("{\"ret_code\":\"12\",\"ret_msg\":\"wrong password\"}").getMap());
        task.onPostExecute(new LoginResponseParser("{\"ret_code\":\"0\",\"username\":\"Ann\"}").getMap());
        assertEquals("error:6100:連線逾時;error:12:wrong password;ok:Ann;", calls.toString());
    }

    @Test
    public void refusalsOfTheWebStandIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);     // each request runs as it is sent
        try (WebStandin web = new WebStandin(tmp.getRoot().toPath())) {
            // The only account has another address, so the request for bob is refused with code 1.
            web.addAccount("ann@example.com", "M100001", "sent-password", "Ann");
            LoginRequest request = new LoginRequest(MLinkLoginReqEnumType.LOGIN.Iw_MoneyLink);
            request.setValue(MLinkLoginReqEnumType.TAG_ACCOUNT, "bob@example.com");
            request.setValue(MLinkLoginReqEnumType.TAG_PASSWORD, "sent-password");
            LoginTask.start(null, ServerUrls.getLoginUrl(true), callback, request);
            // A body that is no login reply (no service answers there) counts as no answer.
            LoginTask.start(null, ServerUrls.getLoginUrl(true).replace("Login", "Logon"), callback, request);
            // The work runs inline, but the callbacks wait on the paused main looper until this
            // idle.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("error:1:帳號不存在;error:6100:連線逾時;", calls.toString());
        }
    }
}
