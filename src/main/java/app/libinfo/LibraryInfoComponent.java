/*
 * Builds one line of text listing libraries as name/version pairs. The set passed to the
 * constructor is formatted once and kept as summary. Each describe call then appends whatever
 * LibraryRegistry holds at that moment.
 */
package app.libinfo;

import d8.c_2;
import d8.e;
import d8.r_2;

import java.util.Iterator;
import java.util.Set;

public class LibraryInfoComponent implements LibraryInfoProvider {
    private final String summary;
    private final LibraryRegistry registry;

    LibraryInfoComponent(Set<LibraryVersion> set, LibraryRegistry libraryRegistry) {
        this.summary = formatLibraries(set);
        this.registry = libraryRegistry;
    }

    /**
     * createProvider is passed as a lambda, so it runs only when that lambda is invoked with a
     * container.
     */
    public static c_2<LibraryInfoProvider> component() {
        return c_2.e(LibraryInfoProvider.class).b(r_2.n(LibraryVersion.class)).f(container -> createProvider(container)).d();
    }

    private static LibraryInfoProvider createProvider(e container) {
        return new LibraryInfoComponent(container.f(LibraryVersion.class), LibraryRegistry.getInstance());
    }

    /**
     * Writes each entry as name/version, with one space between entries and none at the end, in
     * the set's iteration order; {a 1.0, b 2.0} gives "a/1.0 b/2.0" and an empty set gives "".
     */
    private static String formatLibraries(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> iterator = set.iterator();
        while (iterator.hasNext()) {
            LibraryVersion next = iterator.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String describe() {
        // The joining space is added only when the registry has entries, so an empty registry
        // returns the summary unchanged, with no trailing space.
        if (this.registry.getRegisteredVersions().isEmpty()) {
            return this.summary;
        }
        return this.summary + " " + formatLibraries(this.registry.getRegisteredVersions());
    }
}
