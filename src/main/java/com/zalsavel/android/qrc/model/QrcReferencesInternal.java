/*
 * Presents a String-to-String map as a read-only java.util.Map that is also Parcelable. Each Map
 * query method is final and hands off to a named helper that reads the wrapped map: entrySet to
 * entries, keySet to keys, size to count, values to valueCollection, and get to lookup. Every
 * mutating Map method shown throws UnsupportedOperationException. Parceling writes the entry count
 * and then key and value strings in iteration order. CREATOR reads them back into a LinkedHashMap
 * of that size, so the order survives a round trip.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.collections.MapsKt;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class QrcReferencesInternal implements BaseQrcReferences, Map<String, String>, KMappedMarker {
    public static final Parcelable.Creator<QrcReferencesInternal> CREATOR = new Parcelable.Creator<QrcReferencesInternal>() {
        @Override
        public QrcReferencesInternal createFromParcel(Parcel parcel) {
            // The count is read first; with a count of 0 the loop is skipped and the result wraps
            // an empty LinkedHashMap.
            int size = parcel.readInt();
            LinkedHashMap<String, String> map = new LinkedHashMap<>(size);
            for (int i = 0; i != size; i++) {
                // The key is read before the value in each call, which matches writeToParcel; a
                // key that repeats in the parcel ends up with its last value.
                map.put(parcel.readString(), parcel.readString());
            }
            return new QrcReferencesInternal(map);
        }

        @Override
        public QrcReferencesInternal[] newArray(int size) {
            return new QrcReferencesInternal[size];
        }
    };

    /**
     * This map is the only state. It is stored as given, without a copy, and every query reads it.
     */
    private final Map<String, String> map;

    public QrcReferencesInternal(Map map, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // When bit 0 of mask is set, map is ignored and MapsKt.emptyMap() is used. The marker argument is
        // never read.
        this((mask & 1) != 0 ? MapsKt.emptyMap() : map);
    }

    /**
     * hasKey, hasValue, lookup and count are the typed helpers that the final Map methods call;
     * they take String directly and do no type check of their own.
     */
    public boolean hasKey(String key) {
        return this.map.containsKey(key);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public boolean hasValue(String value) {
        return this.map.containsValue(value);
    }

    @Override // java.util.Map
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    public int count() {
        return this.map.size();
    }

    public QrcReferencesInternal(Map<String, String> map) {
        this.map = map;
    }

    /**
     * Because the Map view methods forward to these helpers, changing a helper changes the answer
     * seen through both the Map interface and the helper.
     */
    @Override // java.util.Map
    public final Set<Map.Entry<String, String>> entrySet() {
        return entries();
    }

    public Set<Map.Entry<String, String>> entries() {
        return this.map.entrySet();
    }

    public String lookup(String key) {
        return this.map.get(key);
    }

    @Override // java.util.Map
    public final Set<String> keySet() {
        return keys();
    }

    public Set<String> keys() {
        return this.map.keySet();
    }

    /**
     * size() reports the wrapped map's size through count(); for example, a map holding two
     * entries gives 2.
     */
    @Override // java.util.Map
    public final int size() {
        return count();
    }

    @Override // java.util.Map
    public final Collection<String> values() {
        return valueCollection();
    }

    public Collection<String> valueCollection() {
        return this.map.values();
    }

    @Override // java.util.Map
    public final boolean containsKey(Object key) {
        // A key that is not a String can never be present, so the answer is false and the wrong
        // type is never passed on; containsKey(5), for example, gives false.
        if (!(key instanceof String)) {
            return false;
        }
        return hasKey((String) key);
    }

    @Override // java.util.Map
    public final boolean containsValue(Object value) {
        // Uses the same type guard as containsKey: a value that is not a String gives false
        // without searching.
        if (!(value instanceof String)) {
            return false;
        }
        return hasValue((String) value);
    }

    @Override // java.util.Map
    public final String get(Object key) {
        // A key that is not a String yields null, the same answer as a String key that is absent.
        if (key instanceof String) {
            return lookup((String) key);
        }
        return null;
    }

    public QrcReferencesInternal() {
        // Mask 1 selects the MapsKt.emptyMap() map.
        this(null, 1, null);
    }

    /**
     * Each mutating Map method throws this same exception, so the entries cannot change through
     * this object; to get different entries, construct a new instance from another map.
     */
    @Override // java.util.Map
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public String compute(String key, BiFunction<? super String, ? super String, ? extends String> biFunction) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public String computeIfAbsent(String key, Function<? super String, ? extends String> function) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public String computeIfPresent(String key, BiFunction<? super String, ? super String, ? extends String> biFunction) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public String merge(String key, String value, BiFunction<? super String, ? super String, ? extends String> biFunction) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public String put(String key, String value) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public String putIfAbsent(String key, String value) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public String remove(Object key) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public void putAll(Map<? extends String, ? extends String> map) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public boolean remove(Object key, Object value) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public void replaceAll(BiFunction<? super String, ? super String, ? extends String> biFunction) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Map
    public String replace(String key, String value) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The count goes first so CREATOR knows how many pairs to read; an empty map writes only
        // 0.
        parcel.writeInt(this.map.size());
        for (Map.Entry<String, String> entry : this.map.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
    }

    /**
     * Like the other mutators, the three-argument replace throws at once, without looking up the
     * key or comparing oldValue.
     */
    @Override // java.util.Map
    public boolean replace(String key, String oldValue, String newValue) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
