/*
 * Holds a single header name and value, built with empty defaults.
 */
package app.http

class Header(val name: String, val value: String) {
    companion object {}

    class HeaderBuilder {
        var name: String = ""
        var value: String = ""
        fun build(): Header = Header(name, value)
    }
}
