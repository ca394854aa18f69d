/*
 * One adapter entry: a string resource id for its text and an illustration type.
 */
package ui.activation

import app.illustration.IllustrationType

class ListItem(val text: Int, val image: IllustrationType)
