/*
 * Subtype Jackson picks when an item's "@type" is "bool"; adds no fields.
 */
package com.cyridor.common.data.workshift.inspection.item;

public class BoolInputItem extends InputItem {
}
