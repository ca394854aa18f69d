package com.zalsavel.android.qrc.model;

import android.os.Parcelable;

import java.util.Map;

import ql.a_2;

/**
 * A string-to-string map that can also be written to a Parcel.
 */
public interface BaseQrcReferences extends Parcelable, Map<String, String>, a_2 {
}
