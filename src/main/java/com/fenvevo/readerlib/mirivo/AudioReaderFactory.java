/*
 * Supplies an a_2 reader to AudioReaderWrapper, letting the way it is created be replaced.
 */
package com.fenvevo.readerlib.mirivo;

import q2.a_2;

public interface AudioReaderFactory {
    public a_2 getReader();
}
