/*
 * Lazily creates one shared logger, tagged with the picker's name, for its transition logs.
 */
@file:JvmName("ReaderModelPickerKt")

package readers.pairing

import app.logging3.Logger as Logger2

val Logger2.Companion.ReaderModelPicker: Logger2 by lazy { Logger2.create("ReaderModelPicker") }
