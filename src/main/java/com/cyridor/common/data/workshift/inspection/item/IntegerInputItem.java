/*
 * Subtype Jackson picks when an item's "@type" is "integer"; adds no fields.
 */
package com.cyridor.common.data.workshift.inspection.item;

public class IntegerInputItem extends InputItem {
}
