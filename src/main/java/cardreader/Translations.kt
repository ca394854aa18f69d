/*
 * Resolves UI strings from Android resources either by id or by a text key mapped to an id. The
 * key map is parsed once from an XML resource on a background coroutine and shared by all later
 * instances. The translation source chooses which context resolves the string.
 */
package cardreader

import android.content.Context
import android.content.res.XmlResourceParser
import app.lifecycle.DefaultScopes
import app.logging3.Logger as Logger2
import com.torlatro.android.entities.UserConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParser
import state.observable.Observable
import ui.EventsLoop
import java.io.IOException
import java.util.Collections

interface Translations {
    enum class TranslationSource {
        Account,
        Device
    }

    companion object {
        /**
         * Guarded by its own lock so that the first-entry check and the final clear cannot
         * interleave with adds.
         */
        private val pending = Collections.synchronizedList(mutableListOf<Translations>())

        /**
         * Null until loading finishes; Volatile makes the loader coroutine's write visible to
         * callers on other threads.
         */
        @Volatile
        private var dynamicStrings: Map<String, Int>? = null

        fun create(context: Context, userConfig: Observable<UserConfig?>): Translations =
                createAndRegister(context, userConfig, EventsLoop.defaultLoop())

        /**
         * Builds an instance without registering it, so a null map stays empty for that instance.
         */
        fun createWithStrings(
            context: Context,
            userConfig: Observable<UserConfig?>,
            dynamicStrings: Map<String, Int>?,
            loop: EventsLoop
        ): Translations =
                TranslationsImpl(context, userConfig, dynamicStrings, loop)

        fun createAndRegister(
            context: Context,
            userConfig: Observable<UserConfig?>,
            loop: EventsLoop,
            dispatcher: CoroutineDispatcher = Dispatchers.Default
        ): Translations {
            val translations = createWithStrings(context, userConfig, dynamicStrings, loop)
            if (dynamicStrings == null) {
                // Instances created before the dynamic strings are loaded receive them once loading is done
                val isFirst = synchronized(pending) {
                    pending.add(translations)
                    pending.size == 1
                }
                if (isFirst) {
                    DefaultScopes.createScope("translationInit", dispatcher = dispatcher).launch {
                        val strings = context.resources.getXml(R.xml.dynamic_translations).use { readDynamicStrings(it) }
                        // The map is published before pending instances are updated, so creations
                        // from this point on receive it at construction.
                        dynamicStrings = strings
                        synchronized(pending) {
                            // Only TranslationsImpl instances can accept the map; other
                            // implementations are cleared from the list without it.
                            pending.forEach { if (it is TranslationsImpl) it.dynamicStrings = strings }
                            pending.clear()
                        }
                    }
                }
            }
            return translations
        }

        // Reads the <item key="..." value="@id"/> entries that map translation keys to string resource ids
        fun readDynamicStrings(parser: XmlResourceParser): Map<String, Int> {
            return try {
                // The sequence ends at END_DOCUMENT and yields the parser itself, so each element
                // must be read before the next step advances it.
                generateSequence {
                    if (parser.next() != XmlPullParser.END_DOCUMENT) parser else null
                }
                        .filter { it.eventType == XmlPullParser.START_TAG && it.name == "item" }
                        .mapNotNull { xml ->
                            val key = xml.getAttributeValue(null, "key")
                            val value = xml.getAttributeValue(null, "value")
                            // For example, value="@123" maps the key to 123, while "@abc" fails
                            // toInt and is dropped; for duplicate keys, toMap keeps the last one.
                            if (key == null || value == null || !value.startsWith("@")) {
                                return@mapNotNull null
                            }
                            try {
                                key to value.substring(1).toInt()
                            } catch (e: NumberFormatException) {
                                null
                            }
                        }
                        .toMap()
            } catch (e: IOException) {
                // An IO error discards any entries already read and yields an empty map.
                Logger2.get("Translations").error("Error reading dynamic translations", e)
                emptyMap()
            }
        }
    }

    fun translate(source: TranslationSource, id: Int, vararg args: Any): String

    fun translateKey(
        source: TranslationSource,
        key: String,
        vararg args: Any
    ): String
}
