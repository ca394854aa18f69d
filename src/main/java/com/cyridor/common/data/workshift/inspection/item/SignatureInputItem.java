/*
 * Adds no fields, and has no "@type" name in InputItem's subtype list.
 */
package com.cyridor.common.data.workshift.inspection.item;

public class SignatureInputItem extends InputItem {
}
