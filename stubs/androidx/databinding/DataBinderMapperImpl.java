// Stand-in for the mapper the data-binding build step generates for the app ((the data-binding runtime, androidx.databinding:databinding-runtime, is served by no registry reachable here)): it merges the app's own mapper.
package androidx.databinding;

/**
 * The root mapper {@link DataBindingUtil} uses. The build step that would generate it does not
 * run here, so it finds the app module's mapper, com.midero.wellaBex.DataBinderMapperImpl, by name.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    static final String APP_MAPPER = "com.midero.wellaBex.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the app's data binder mapper " + APP_MAPPER, e);
        }
    }
}
