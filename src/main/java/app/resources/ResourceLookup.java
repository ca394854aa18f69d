/*
 * Declares lookups of strings by integer id, plus a presence check.
 */
package app.resources;

public interface ResourceLookup {

    boolean isPresent(int id);

    String findString(int id);

    String getString(int id);

}
