/*
 * Holds one form field whose builder URL-encodes the name and stringified value.
 */
package app.http

class FormField(val name: String, val value: Any) {
    class FormFieldBuilder {
        var name = ""
        var value: Any = ""
        fun build() = FormField(name.urlEncode(), value.toString().urlEncode())
    }
}
