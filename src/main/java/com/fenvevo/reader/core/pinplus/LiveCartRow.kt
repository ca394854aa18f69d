package com.fenvevo.reader.core.pinplus

/**
 * Represents the data which is displayed on one LiveCart line
 *
 * @param textStart the left part
 * @param textEnd the right part
 */
data class LiveCartRow(val textStart: String, val textEnd: String)
