/*
 * Describes a file to upload under a form name, built through a builder that fills in defaults.
 */
package app.http

import java.io.File

class FilePart(val name: String, val file: File, val fileName: String, val contentType: MediaType) {
    class FilePartBuilder {
        var name: String? = null
        var file: File? = null
        var fileName: String? = null
        var contentType: MediaType = MediaType.octetStream()

        /**
         * Throws if name or file is unset.
         */
        fun build() = FilePart(
                requireNotNull(name),
                requireNotNull(file),
                fileName ?: requireNotNull(file).name,
                contentType
        )
    }
}
