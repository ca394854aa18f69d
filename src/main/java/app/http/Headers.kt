/*
 * Header map whose get and containsKey ignore letter case, while put stores the name exactly as
 * given. Each lookup lowercases every key into a temporary map, so its cost grows with the number
 * of headers.
 */
package app.http

import java.util.Locale

class Headers: HashMap<String, MutableList<String>>() {

    fun containsKeyIgnoreCase(key: String) =
        mapKeys { it.key.lowercase(Locale.ENGLISH) }.containsKey(key.lowercase(Locale.ENGLISH))

    override fun get(key: String): MutableList<String>? = getIgnoreCase(key)

    override fun containsKey(key: String): Boolean = containsKeyIgnoreCase(key)

    override fun containsValue(value: MutableList<String>): Boolean = super.containsValue(value)

    /**
     * If two stored names differ only in case, the lowercased map keeps the value of the later
     * entry in iteration order.
     */
    fun getIgnoreCase(key: String): MutableList<String>? {
        return mapKeys { it.key.lowercase(Locale.ENGLISH) }[key.lowercase(Locale.ENGLISH)]
    }

    fun addHeader(block: Header.HeaderBuilder.() -> Unit) {
        val header = Header.HeaderBuilder().apply(block).build()
        // A header whose name already exists in any case is appended to the stored list, so adding
        // "Accept" then "accept" leaves one key with two values.
        if (containsKey(header.name)) {
            get(header.name)?.add(header.value)
        } else {
            put(header.name, mutableListOf(header.value))
        }
    }

    override fun put(key: String, value: MutableList<String>): MutableList<String>? = super.put(key, value)

    override fun putIfAbsent(key: String, value: MutableList<String>): MutableList<String>? =
        super.putIfAbsent(key, value)

    // Entries with a null key are skipped.
    override fun putAll(from: Map<out String, MutableList<String>>) {
        // HttpURLConnection.headerFields reports the status line under a null key, which is why
        // this filter matters.
        super.putAll(from.filterKeys { it != null })
    }
}
