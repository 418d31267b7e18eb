package renvaTra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric hands bindService's connection a null binder unless one is registered; on a device the
 * binder is the in-process MBkService's. Tests of screens that bind the service call this first.
 */
public final class InProcessService {

    private InProcessService() {
    }

    public static MBkService register() {
        Application app = RuntimeEnvironment.getApplication();
        MBkService service = Robolectric.buildService(MBkService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MBkService.class),
                service.onBind(new Intent(app, MBkService.class)));
        return service;
    }
}
