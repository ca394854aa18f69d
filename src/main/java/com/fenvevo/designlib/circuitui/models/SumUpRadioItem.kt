package com.fenvevo.designlib.circuitui.models

/**
 * Represents a single item in a radio group.
 *
 * @property id A unique identifier for the radio item.
 * @property title The primary text displayed for the radio item.
 * @property description Optional secondary text providing additional information about the radio item.
 * @property selected Indicates whether this radio item is currently selected. This property is mutable
 *                    and can be changed programmatically.
 */
data class SumUpRadioItem(
    val id: String,
    val title: String,
    val description: String? = null,
    var selected: Boolean,
)
