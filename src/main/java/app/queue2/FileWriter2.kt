/*
 * Contract for copying content into a target file, possibly throwing IOException.
 */
package app.queue2

import java.io.File
import java.io.IOException

interface FileWriter2{
    @Throws(IOException::class)
    fun writeTo(target: File):Unit
}
