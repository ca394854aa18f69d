/*
 * Declares an empty final class with no members or behaviour.
 */
package com.fenvevo.designlib.soloui.components;

public final class SoloUiComponents {

}
