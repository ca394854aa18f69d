package com.fenvevo.readerlib.model;

/**
 * The kinds of card reader the SDK pairs with.
 */
public enum ReaderType {
    PINPLUS_AIR
}
