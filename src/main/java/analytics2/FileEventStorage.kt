package analytics2

import device.Clock
import java.io.File
import java.io.IOException
import json.JsonObject2

/**
 * Keeps events as batch files under dir/<tag>/, one JSON object per line. An event is appended
 * to the tag's newest batch until that batch holds limit events; then a new batch is started.
 * load hands out the oldest batch, which takes no more events from then on, so deleting it after
 * a push loses nothing stored meanwhile.
 */
internal class FileEventStorage(private val dir: File, private val clock: Clock) : EventStorage {

    /** Batches handed out by load and not deleted yet. */
    private val loaded = HashSet<String>()

    @Synchronized
    override fun store(tag: String, json: JsonObject2, limit: Int): Boolean {
        return try {
            val tagDir = File(dir, tag)
            if (!tagDir.isDirectory && !tagDir.mkdirs()) return false
            val batch = batches(tagDir).lastOrNull()
                ?.takeIf { it.path !in loaded && lineCount(it) < limit }
                ?: newBatch(tagDir)
            batch.appendText(json.toString().replace("\n", " ") + "\n")
            true
        } catch (e: IOException) {
            false
        }
    }

    @Synchronized
    override fun load(tag: String): Pair<String, List<JsonObject2>>? {
        for (batch in batches(File(dir, tag))) {
            val events = try {
                batch.readLines().filter { it.isNotBlank() }.mapNotNull { parse(it) }
            } catch (e: IOException) {
                continue
            }
            if (events.isEmpty()) {
                // Nothing readable is left in it: it would never be sent
                batch.delete()
                continue
            }
            loaded += batch.path
            return batch.path to events
        }
        return null
    }

    @Synchronized
    override fun delete(path: String) {
        File(path).delete()
        loaded -= path
    }

    private fun parse(line: String): JsonObject2? =
        try {
            JsonObject2(line)
        } catch (e: Exception) {
            null
        }

    /** Oldest first: batch files are named by creation time. */
    private fun batches(tagDir: File): List<File> =
        tagDir.listFiles { f -> f.isFile && f.name.endsWith(SUFFIX) }
            ?.sortedBy { it.name.removeSuffix(SUFFIX).toLongOrNull() ?: Long.MAX_VALUE }
            .orEmpty()

    private fun lineCount(file: File): Int = file.readLines().count { it.isNotBlank() }

    private fun newBatch(tagDir: File): File {
        var name = clock.getCurrentTimeMillis()
        while (File(tagDir, "$name$SUFFIX").exists()) name++
        return File(tagDir, "$name$SUFFIX")
    }

    private companion object {
        const val SUFFIX = ".jsonl"
    }
}
