/*
 * Produces the a_2 reader through c_2.a, passing along the Android Context kept from construction;
 * each getReader call asks c_2.a again.
 */
package com.fenvevo.readerlib.mirivo;

import android.content.Context;

import q2.a_2;
import q2.c_2;

public class AudioReaderFactoryImpl implements AudioReaderFactory {
    private Context mContext;

    public AudioReaderFactoryImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public a_2 getReader() {
        return c_2.a(mContext);
    }
}
