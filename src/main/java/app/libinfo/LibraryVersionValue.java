/*
 * Immutable pair of library name and version whose equality and hash both depend on the two
 * strings.
 */
package app.libinfo;

import java.util.Objects;

final class LibraryVersionValue extends LibraryVersion {
    private final String libraryName;
    private final String version;

    /**
     * Both values are checked before assignment, so a null throws NullPointerException here and
     * the getters never return null.
     */
    LibraryVersionValue(String libraryName, String version) {
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Override
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any LibraryVersion with the same two strings counts as equal, not only this class.
        if (obj instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) obj;
            return this.libraryName.equals(libraryVersion.getLibraryName()) && this.version.equals(libraryVersion.getVersion());
        }
        return false;
    }

    public int hashCode() {
        // Takes the name hash XOR 1000003, multiplies it by 1000003 with int overflow wrapping,
        // then XORs in the version hash; equal pairs therefore hash alike.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }
}
