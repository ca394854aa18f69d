/*
 * A Map of String keys to String values that only reads. The Map queries are final and forward to
 * the abstract named members. Every Map mutator throws UnsupportedOperationException.
 */
package com.zalsavel.android.qrc.model;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A read-only map of references. Subclasses implement the named members; the Map members forward
 * to them, and every change throws UnsupportedOperationException.
 */
public abstract class QrcReferences implements BaseQrcReferences {

    public abstract int count();

    public abstract String get(String key);

    public abstract boolean hasKey(String key);

    public abstract boolean hasValue(String value);

    public abstract Set<Map.Entry<String, String>> entries();

    public abstract Set<String> keys();

    public abstract Collection<String> valueCollection();

    /**
     * Being final, these can change their answers only through the abstract members they call.
     */
    @Override
    public final int size() {
        return count();
    }

    @Override
    public final boolean containsKey(Object key) {
        // A key that is not a String gets false without hasKey being called. For example,
        // containsKey(1) is false.
        return key instanceof String && hasKey((String) key);
    }

    @Override
    public final boolean containsValue(Object value) {
        return value instanceof String && hasValue((String) value);
    }

    @Override
    public final Set<Map.Entry<String, String>> entrySet() {
        return entries();
    }

    @Override
    public final Set<String> keySet() {
        return keys();
    }

    @Override
    public final Collection<String> values() {
        return valueCollection();
    }

    /**
     * The mutators throw even when nothing would change, such as put with a value already present
     * or clear on an empty map.
     */
    @Override
    public String put(String key, String value) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public String remove(Object key) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> m) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
