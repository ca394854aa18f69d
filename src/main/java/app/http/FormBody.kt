/*
 * Builds a URL-encoded form body from fields added one at a time, kept in a map until build joins
 * them.
 */
package app.http

import java.io.ByteArrayInputStream
import java.io.InputStream

class FormBody(override val stream: InputStream, override val contentType: MediaType, override val contentLength: Long) : RequestBody {

    class FormBodyBuilder {
        val params = mutableMapOf<String, Any>()

        fun param(block: FormField.FormFieldBuilder.() -> Unit): FormBodyBuilder = also {
            val field = FormField.FormFieldBuilder().apply(block).build()
            params[field.name] = field.value
        }

        fun build(): FormBody {
            // Fields keep their first insertion order and a repeated name keeps its last value;
            // fields a=1 and b="x y" give a=1&b=x+y.
            val string = params.entries.joinToString("&") { (key, value) -> "$key=$value" }
            val bytes = string.toByteArray(Charsets.UTF_8)
            return FormBody(ByteArrayInputStream(bytes), MediaType.formUrlEncoded(), bytes.size.toLong())
        }
    }
}
