/*
 * Receipt options: an array of links, null until set.
 */
package com.cyridor.common.data.settings;

public class ReceiptSettings {
    public Link[] links;
}
