/*
 * Single-method source of a display label string for implementers.
 */
package app.sip;

public interface LabelProvider {
    String getLabel();
}
