/*
 * Lets subclasses supply references through named abstract members (count, lookup, hasKey,
 * valueCollection, hasValue). The overridden map-style members size, get, containsKey, values and
 * containsValue delegate to them.
 */
package com.torlatro.sdk.feature.qrc.model

/**
 * A map with references
 */
public abstract class QrcReferences(): BaseQrcReferences {
    public abstract val count: Int
    public override val size: Int
        get() = count

    public abstract fun lookup(key: String): String?
    public override operator fun get(key: String): String? = lookup(key)

    public abstract fun hasKey(key: String): Boolean
    public override fun containsKey(key: String): Boolean = hasKey(key)

    public abstract val valueCollection: Collection<String>
    public override val values: Collection<String>
        get() = valueCollection

    public abstract fun hasValue(value: String): Boolean
    override fun containsValue(value: String): Boolean = hasValue(value)

    public companion object
}
