/*
 * Empty final class with no fields, methods or behavior.
 */
package com.fenvevo.base.analytics.observability.modifiers;

public final class ModifiersMarker {
}
