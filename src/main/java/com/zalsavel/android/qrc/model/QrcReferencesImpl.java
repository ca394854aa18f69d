/*
 * Wraps a String-to-String map as QrcReferences and answers key, value, entry and count queries by
 * passing them to the wrapped map. It parcels the map as an entry count followed by alternating
 * key and value strings. CREATOR reads them back into a LinkedHashMap of that size, so the
 * parcel's entry order is kept. The no-argument constructor goes through the mask constructor and
 * starts from an empty map.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.collections.MapsKt;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class QrcReferencesImpl extends QrcReferences implements Map<String, String>, kotlin.jvm.internal.markers.KMappedMarker {

    public static final Parcelable.Creator<QrcReferencesImpl> CREATOR = new Parcelable.Creator<QrcReferencesImpl>() {
        @Override
        public QrcReferencesImpl createFromParcel(Parcel parcel) {
            int size = parcel.readInt();
            LinkedHashMap<String, String> map = new LinkedHashMap<>(size);
            // Reads exactly size pairs, key before value, to mirror writeToParcel; a count of 0
            // skips the loop, and a repeated key keeps its later value.
            for (int i = 0; i != size; i++) {
                map.put(parcel.readString(), parcel.readString());
            }
            return new QrcReferencesImpl(map);
        }

        @Override
        public QrcReferencesImpl[] newArray(int size) {
            return new QrcReferencesImpl[size];
        }
    };

    /**
     * The one-argument constructor stores the map it is given without copying it, so later changes
     * to that map show through this object.
     */
    private final Map<String, String> map;

    public QrcReferencesImpl(Map map, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // When bit 0 of mask is set, map is ignored and MapsKt.emptyMap() is used instead. The marker
        // argument is never read.
        this((mask & 1) != 0 ? MapsKt.emptyMap() : map);
    }

    @Override
    public boolean hasKey(String key) {
        return this.map.containsKey(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean hasValue(String value) {
        return this.map.containsValue(value);
    }

    @Override
    public String get(String key) {
        return this.map.get(key);
    }

    public QrcReferencesImpl(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Set<Map.Entry<String, String>> entries() {
        return this.map.entrySet();
    }

    @Override
    public Set<String> keys() {
        return this.map.keySet();
    }

    /**
     * The key is cast to String, so callers must pass a String; the lookup then goes through
     * get(String).
     */
    @Override
    public String get(Object key) {
        return get((String) key);
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public int count() {
        return this.map.size();
    }

    @Override
    public Collection<String> valueCollection() {
        return this.map.values();
    }

    public QrcReferencesImpl() {
        // Mask 1 selects the MapsKt.emptyMap() map.
        this(null, 1, null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The count goes first so the reader knows how many pairs follow; an empty map writes only
        // 0.
        parcel.writeInt(this.map.size());
        for (Map.Entry<String, String> entry : this.map.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
    }
}
