/*
 * Gives a one-line text description; LibraryInfo supplies the library list.
 */
package app.component;

public interface InfoSource {
    String describe();
}
