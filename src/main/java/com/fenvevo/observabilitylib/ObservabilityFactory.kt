package com.fenvevo.observabilitylib

import com.fenvevo.observabilitylib.core.exporter.Exporter
import com.fenvevo.observabilitylib.core.modifier.Modifier

/**
 * Holds the exporters and modifiers the app sets up once, and hands out one
 * [ObservabilityProvider] per name.
 */
object ObservabilityFactory {

    @Volatile
    internal var exporters: List<Exporter> = emptyList()
        private set

    @Volatile
    internal var modifiers: List<Modifier> = emptyList()
        private set

    @Volatile
    var isInternal: Boolean = false
        private set

    private val providers = mutableMapOf<String, ObservabilityProvider>()

    /**
     * Replaces the exporters and modifiers; null entries (exporters that are off) are left out.
     */
    @JvmStatic
    fun setUp(modifiers: List<Modifier>, obsExporters: List<Exporter?>, isInternal: Boolean) {
        this.modifiers = modifiers.toList()
        this.exporters = obsExporters.filterNotNull()
        this.isInternal = isInternal
    }

    @JvmStatic
    fun getProvider(name: String): ObservabilityProvider = synchronized(providers) {
        providers.getOrPut(name) { ObservabilityProvider(name, this) }
    }
}
