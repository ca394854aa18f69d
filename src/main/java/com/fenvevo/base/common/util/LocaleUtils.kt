package com.fenvevo.base.common.util

import androidx.core.os.ConfigurationCompat
import android.content.res.Resources
import java.util.Locale
import javax.inject.Inject

class LocaleUtils @Inject constructor() {

    /**
     * The first locale of the system configuration, or the JVM default when it has none.
     */
    fun currentLocale(): Locale =
        ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0] ?: Locale.getDefault()
}
