package com.fenvevo.reader.core.model

/** The kinds of command sent to the PIN+ reader. */
enum class ReaderCommandType {
    Transfer,
    Tip,
    LiveCart,
}
