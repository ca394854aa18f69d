package com.starmicronics.stario;

/**
 * Stand-in for the Star printer library's status report (the library is not served by a
 * registry): only the offline flag.
 */
public class StarPrinterStatus {
    public boolean offline;
}
