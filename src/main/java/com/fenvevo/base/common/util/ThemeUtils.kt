/*
 * Lets code in this package use the design library's ThemeUtils without importing it.
 */
package com.fenvevo.base.common.util

typealias ThemeUtils = com.fenvevo.designlib.circuitui.utils.ThemeUtils
