/*
 * Holds a name and version pair with value equality; the factory rejects null for either, which
 * lets equals, hashCode and toString use both fields without null checks.
 */
package app.component;

/**
 * A library's name and version, as components publish them for the info text.
 */
public final class Library {
    private final String name;
    private final String version;

    private Library(String name, String version) {
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.name = name;
        this.version = version;
    }

    public static Library create(String name, String version) {
        return new Library(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Library)) {
            return false;
        }
        Library other = (Library) o;
        return name.equals(other.name) && version.equals(other.version);
    }

    @Override
    public int hashCode() {
        // Combines the name and version hashes, the same two fields equals compares, so equal
        // libraries hash alike.
        return name.hashCode() * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString() {
        // Name "core" with version "1.2" prints as core/1.2.
        return name + "/" + version;
    }
}
