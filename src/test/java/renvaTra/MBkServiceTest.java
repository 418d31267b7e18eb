/*
 * Creates MBkService under Robolectric, binds it and adds a listener through the binder. It then
 * waits until the service calls the listener's closeConnection, and destroys the service.
 */
package renvaTra;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The service binds, hands out itself as the session and gives up quietly when no server answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MBkServiceTest {

    @Test
    public void bindsAndReportsTheStopWhenNoServerAnswers() throws Exception {
        ServiceController<MBkService> controller = Robolectric.buildService(MBkService.class).create();
        MBkService service = controller.get();
        // onBind's result is cast to ListenerBinder; addListener must return the service itself as
        // the session.
        ListenerBinder binder = (ListenerBinder) service.onBind(new Intent());
        CountDownLatch stopped = new CountDownLatch(1);
        broker.BrokerListener listener = new broker.BrokerListener() {
            @Override
            public void closeConnection() {
                stopped.countDown();
            }
        };
        assertSame(service, binder.addListener(listener));
        // no host is set, so every connect attempt fails and the thread gives up after four
        long end = System.currentTimeMillis() + 20000;
        // Each pass runs the tasks posted to the main looper, then waits up to 100 ms. The loop
        // ends when the count reaches zero or after 20 s.
        while (stopped.getCount() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            stopped.await(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(stopped.getCount() == 0);
        // Destroying the service ends its lifecycle before the next test.
        controller.destroy();
    }
}
