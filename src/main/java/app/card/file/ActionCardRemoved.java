/*
 * Reuses ActionShowError unchanged, passing it only the code "I9".
 */
package app.card.file;

public class ActionCardRemoved extends ActionShowError {

    public ActionCardRemoved() {
        super("I9");
    }

}
