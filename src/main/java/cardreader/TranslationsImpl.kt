/*
 * Implements Translations on an Android Context: Device strings come from the application context
 * and Account strings from a locale-specific context, with ellipsis characters expanded. Key
 * lookups read dynamicStrings, which the companion may replace after construction.
 */
package cardreader

import android.content.Context
import android.content.res.Configuration
import app.logging3.Logger as Logger2
import com.torlatro.android.entities.UserConfig
import state.observable.Observable
import state.observable.Observer
import cardreader.Translations.TranslationSource
import ui.EventsLoop

class TranslationsImpl internal constructor(
    context: Context,
    userConfig: Observable<UserConfig?>,
    dynamicStrings: Map<String, Int>?,
    loop: EventsLoop
) : Translations {

    private val appContext = context.applicationContext
    /**
     * Starts as the app context and is replaced by the observer on the given loop; a null config
     * falls back to the app context.
     */
    private var localizedContext = appContext
    var dynamicStrings: Map<String, Int>

    // Account translations follow the terminal locale of the current user config
    private val configObserver = Observer { config: UserConfig? ->
        localizedContext = if (config == null) {
            appContext
        } else {
            val newConfig = Configuration(appContext.resources.configuration)
            newConfig.setLocale(config.userInfo.terminalLocale)
            appContext.createConfigurationContext(newConfig)
        }
    }

    init {
        this.dynamicStrings = dynamicStrings ?: emptyMap()
        userConfig.observe(configObserver, loop)
    }

    override fun translate(source: TranslationSource, id: Int, vararg args: Any): String {
        val string = when (source) {
            TranslationSource.Account -> localizedContext
            TranslationSource.Device -> appContext
        }.getString(id)
        val translation = if (source == TranslationSource.Account) replaceEllipsis(string) else string
        if (args.isEmpty()) {
            return translation
        }

        // "%@" placeholders are replaced by the arguments in order
        val parts = translation.split("%@", limit = args.size + 1)
        val builder = StringBuilder()
        val iter = args.iterator()
        parts.dropLast(1).forEach {
            builder.append(it)
            // Arguments beyond the number of placeholders are not appended.
            if (iter.hasNext()) {
                builder.append(iter.next().toString())
            }
        }

        builder.append(parts.last())
        return builder.toString()
    }

    override fun translateKey(
        source: Translations.TranslationSource,
        key: String,
        vararg args: Any
    ): String {
        val id = dynamicStrings[key]
        if (id == null) {
            Logger2.get("Translations").warn("Unknown translation key $key")
            // An unknown key is logged and returned as the text itself.
            return key
        } else {
            return translate(source, id, *args)
        }
    }

    fun replaceEllipsis(s: String): String {
        return s.replace("\u2026", "...")
    }
}
