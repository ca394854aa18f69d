package app.card.core;

/**
 * The end points a card file travels between: the tax unit, the AITP unit and the PC (this app).
 * A file names its source domain and its target domain.
 */
public enum FileDomain {
    TAX,
    AITP,
    PC
}
