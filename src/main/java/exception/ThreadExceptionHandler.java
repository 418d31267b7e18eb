/*
 * Acts as a coroutine exception handler that, on Android API levels 26 and 27 only, forwards each
 * exception to the handler returned by the platform's Thread.getUncaughtExceptionPreHandler, which
 * it finds by reflection. getPreHandler looks that method up once and caches the outcome in
 * preHandler, which handleException reads on every call. On any other API level the exception is
 * neither forwarded nor rethrown here.
 */
package exception;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ThreadExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Holds this as a not-yet-looked-up marker; after the first lookup it holds the Method or
     * null, so a missing method is not searched for again.
     */
    private volatile Object preHandler = this;

    public ThreadExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    private Method getPreHandler() {
        Object local = preHandler;
        if (local != this) {
            return (Method) local;
        }

        boolean isStatic = false;
        Method method = null;

        try {
            Method methodTemp = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, because it is later invoked with a null
            // receiver.
            isStatic = Modifier.isPublic(methodTemp.getModifiers()) && Modifier.isStatic(methodTemp.getModifiers());
            method = isStatic ? methodTemp : null;
        } catch (Throwable t) {
            // the pre-handler is not available on this platform
        }


        preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        int sdk = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.O <= sdk && sdk < Build.VERSION_CODES.P) {
            Method method = getPreHandler();

            Object handlerResult = null;
            
            if (method != null) {
                try {
                    handlerResult = method.invoke(null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Reflection failures are rethrown unchecked, since handleException cannot
                    // declare checked exceptions.
                    throw sneakyThrow(e);
                }
            }

            Thread.UncaughtExceptionHandler handler = null;
            if (handlerResult instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) handlerResult;
            }

            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
