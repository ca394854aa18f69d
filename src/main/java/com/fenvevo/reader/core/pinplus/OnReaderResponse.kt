package com.fenvevo.reader.core.pinplus

/**
 * The party a reader command reports back to. The reader device that sends the commands is not
 * part of the build yet, so no member is called on it.
 */
interface OnReaderResponse
