/*
 * Wraps each component from a Firebase ComponentRegistrar so that invoking it calls
 * component.h().a(container) between ComponentTrace.begin with the component's name and
 * ComponentTrace.end. Components whose i() name is null are passed through unchanged, and the
 * output list keeps the order of origin.getComponents().
 */
package tracing;

import com.google.firebase.components.ComponentRegistrar;

import d8.e;
import d8.j_2;

import java.util.ArrayList;
import java.util.List;

public class TracingRegistrar implements j_2 {
    private static Object traceCall(String componentName, d8.c_2<?> component, e container) {
        try {
            ComponentTrace.begin(componentName);
            return component.h().a(container);
        } finally {
            ComponentTrace.end();
        }
    }

    @Override
    public List<d8.c_2<?>> a(ComponentRegistrar origin) {
        List<d8.c_2<?>> components = new ArrayList<>();
        for (d8.c_2<?> component : origin.getComponents()) {
            String componentName = component.i();
            d8.c_2<?> traced = component;
            if (componentName != null) {
                // The lambda captures the unwrapped component, so traceCall delegates to the
                // original and not to the traced copy.
                traced =
                        component.t(
                                container -> TracingRegistrar.traceCall(componentName, component,
                                        container));
            }
            components.add(traced);
        }
        return components;
    }
}
