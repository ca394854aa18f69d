/*
 * Implements Translations over a Context: resource ids resolve through getString, keys come back
 * unchanged, and source and args are ignored.
 */
package cardreader.stubs

import android.content.Context
import cardreader.Translations

class TranslationsAdapter(private val context: Context) : Translations {
    override fun translate(source: Translations.TranslationSource, id: Int, vararg args: Any): String {
        return context.getString(id)
    }

    override fun translateKey(source: Translations.TranslationSource, key: String, vararg args: Any): String {
        return key
    }
}
