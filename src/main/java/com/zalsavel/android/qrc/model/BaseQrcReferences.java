/*
 * A Parcelable String-to-String Map, marked for Kotlin as read-only.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcelable;

import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface BaseQrcReferences extends Parcelable, Map<String, String>, KMappedMarker {
}
