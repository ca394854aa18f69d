package com.fenvevo.reader.core.pinplus.model.readercommands

import com.fenvevo.reader.core.model.ReaderCommandType
import com.fenvevo.reader.core.pinplus.OnReaderResponse

/** A command for the PIN+ reader: its kind and the party its response goes to. */
abstract class BaseReaderCommand(
    val type: ReaderCommandType,
    val callback: OnReaderResponse,
)
