/*
 * Persists JSON analytics events per tag; load returns one stored batch with its path, which
 * delete later removes, and create keeps files under an events folder.
 */
package analytics2

import android.content.Context
import device.Services
import json.JsonObject2
import java.io.File

internal interface EventStorage {

    fun delete(path: String)

    fun store(tag: String, json: JsonObject2, limit: Int): Boolean

    fun load(tag: String): Pair<String, List<JsonObject2>>?

    companion object {
        fun create(context: Context): EventStorage {
            return FileEventStorage(File(context.filesDir, "/events"), Services.clock)
        }
    }
}
