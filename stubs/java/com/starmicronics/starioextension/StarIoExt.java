package com.starmicronics.starioextension;

/**
 * Stand-in for the Star printer extension library (not served by a registry): the printer
 * command languages.
 */
public class StarIoExt {
    public enum Emulation {
        None,
        StarPRNT,
        StarPRNTL,
        StarLine,
        StarGraphic,
        EscPos,
        EscPosMobile,
        StarDotImpact
    }
}
