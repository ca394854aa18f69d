package app.pdf.cos;

/**
 * A container of the object model that is written either in place (direct) or as an object of
 * its own.
 */
public interface ActionCheckout {
    boolean isDirect();
}
