/*
 * Produces LibraryVersion entries, either with a fixed version string or with one resolved from a
 * Context when the lambda runs.
 */
package app.libinfo;

import android.content.Context;

import d8.c_2;
import d8.e;
import d8.r_2;

public class LibraryRegistrar {

    public interface VersionNameProvider<T> {
        String resolve(T t);
    }

    public static c_2<?> create(String libraryName, String version) {
        return c_2.l(LibraryVersion.of(libraryName, version), LibraryVersion.class);
    }

    public static c_2<?> createWithContext(final String libraryName, final VersionNameProvider<Context> versionNameProvider) {
        return c_2.m(LibraryVersion.class).b(r_2.k(Context.class)).f(container -> buildLibrary(libraryName, versionNameProvider, container)).d();
    }

    /**
     * The version is not known when the entry is declared; versionNameProvider computes it from
     * the Context that container.a returns.
     */
    private static LibraryVersion buildLibrary(String libraryName, VersionNameProvider versionNameProvider, e container) {
        return LibraryVersion.of(libraryName, versionNameProvider.resolve((Context) container.a(Context.class)));
    }
}
