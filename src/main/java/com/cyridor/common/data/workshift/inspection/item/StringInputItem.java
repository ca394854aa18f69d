/*
 * Subtype Jackson picks when an item's "@type" is "string"; adds no fields.
 */
package com.cyridor.common.data.workshift.inspection.item;

public class StringInputItem extends InputItem {
}
