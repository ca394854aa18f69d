/*
 * Adapts the Bluepad library's accessibility interface to AccessibilityController by translating
 * between the library's integer mode and scheme codes and the app's enums. The delegate is
 * resolved on first use. If the installed library lacks the accessibility getter, a fallback
 * forwards only touch configuration and visibility to the manager and ignores everything else.
 * start pushes a secure keypad touch configuration built from the touch areas and then the current
 * night mode, while stop replaces it with an empty one.
 */
package app.payment.state

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import bluepad.BluepadAccessibility
import bluepad.BluepadManager
import bluepad.TouchConfiguration
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import cardreader.HighContrastScheme
import device.Clock
import java.util.concurrent.TimeUnit

internal class BluepadAccessibilityController(
    private val bluepadManager: BluepadManager,
    private val context: Context,
    private val areasReader: TouchAreasReader,
    private val clock: Clock,
) : AccessibilityController {
    /**
     * Because resolution is lazy, a NoSuchMethodError surfaces and is caught on the first call
     * that needs the delegate, not during construction, and the result is kept for all later
     * calls.
     */
    private val bluepadLazy = lazy<BluepadAccessibility> {
        // The installed Bluepad library may lack the accessibility API
        try {
            bluepadManager.accessibility
        } catch (e: NoSuchMethodError) {
            NoOpBluepadManager()
        }
    }
    private val bluepadDelegate: BluepadAccessibility by bluepadLazy

    override fun availableConfigurationsForAccessibilityMode(
        mode: AccessibilityMode
    ): List<AccessibilityConfiguration> {
        // The codes 1 and 2 are the ones ModeMapper reads back; any other value returns an empty
        // list without calling the library.
        val modeId = when (mode) {
            AccessibilityMode.HighContrast -> 1
            AccessibilityMode.Speech -> 2
            else -> return emptyList()
        }
        // Codes that ConfigMapper does not know are dropped, so [1, 5, 4] becomes [WhiteOnBlack,
        // WhiteOnBlue]; the fallback delegate always yields an empty list.
        return bluepadDelegate
            .getConfigurations(modeId)
            .toList()
            .map(ConfigMapper::toConfig)
            .filterNotNull()
    }

    override fun start() {
        val builder = TouchConfiguration.Builder()
            .setSecureInput(true)
            .setKeypadEnabled(true)
            .setOverlayEnabled(true)
        // Each rectangle is added as left, top, right, bottom; with no areas the configuration
        // keeps its flags but has no areas.
        areasReader
            .read()
            .forEach { area ->
                builder.addArea(
                    area.left,
                    area.top,
                    area.right,
                    area.bottom
                )
            }
        bluepadDelegate.setTouchConfiguration(builder.build())
        // Sent after the touch configuration, using the app-wide default night mode.
        applyMode(AppCompatDelegate.getDefaultNightMode())
    }

    override fun stop() {
        // A fresh builder carries none of the secure-input, keypad, overlay or area settings that
        // start applied.
        bluepadDelegate.setTouchConfiguration(TouchConfiguration.Builder().build())
    }

    override fun availableAccessibilityModes(): List<AccessibilityMode> = bluepadDelegate
        .getAvailableModes()
        .toList()
        .map(ModeMapper::toMode)
        .filterNotNull()

    override fun setVisible(visible: Boolean) = bluepadDelegate.setVisible(visible)

    /**
     * Returns null when the manager does not report ready before the deadline.
     */
    override fun startSession(timeout: Long, unit: TimeUnit): AccessibilitySession? {
        if (awaitReady(timeout, unit)) {
            TODO()
        }
        return null
    }

    override fun announce(id: Long, message: CharSequence) = bluepadDelegate.speak(id, message.toString())

    override fun pluralize(number: Long): String = bluepadDelegate.numberToText(number)

    override fun configure(mode: AccessibilityMode?, config: AccessibilityConfiguration?) {
        // A null mode becomes -1, and the scheme codes are the inverse of ConfigMapper; any other
        // or null config becomes -1, so configure(Speech, null) calls setMode(2, -1).
        val modeId = when (mode) {
            null -> -1
            AccessibilityMode.HighContrast -> 1
            AccessibilityMode.Speech -> 2
        }
        val configId = when (config) {
            HighContrastScheme.HighContrastWhiteOnBlue -> 4
            HighContrastScheme.HighContrastWhiteOnBlack -> 1
            HighContrastScheme.HighContrastBlackOnYellow -> 2
            HighContrastScheme.HighContrastBlackOnWhite -> 3
            else -> -1
        }
        bluepadDelegate.setMode(modeId, configId)
    }

    /**
     * A library without setNightMode is tolerated silently; start calls this after setting the
     * touch configuration.
     */
    fun applyMode(mode: Int) {
        try {
            bluepadDelegate.setNightMode(mode)
        } catch (e: NoSuchMethodError) {
            // The installed Bluepad library may lack this call
        }
    }

    /**
     * Converts the relative timeout into an absolute deadline: at elapsed time 10000 ms with 2
     * SECONDS, the manager waits until 12000.
     */
    private fun awaitReady(timeout: Long, unit: TimeUnit): Boolean =
        bluepadManager.waitUntilReady(clock.getElapsedRealtime() + unit.toMillis(timeout))

    // Fallback when the accessibility API is missing; touch configuration and visibility go to the manager
    private inner class NoOpBluepadManager : BluepadAccessibility {
        override fun getAvailableModes(): IntArray = intArrayOf()

        override fun speak(id: Long, text: String?) = Unit

        override fun setMode(mode: Int, config: Int) = Unit

        // Forwarding here keeps start and stop working on libraries without the accessibility API.
        override fun setTouchConfiguration(config: TouchConfiguration?) {
            bluepadManager.setTouchConfiguration(config)
        }

        override fun setNightMode(mode: Int) = Unit

        override fun getConfigurations(mode: Int): IntArray = intArrayOf()

        override fun setVisible(visible: Boolean) {
            bluepadManager.setVisible(visible)
        }

        // Returns plain digits, so 42 gives "42".
        override fun numberToText(number: Long): String = number.toString()
    }

    /**
     * Inverse of the mode codes used in configure and availableConfigurationsForAccessibilityMode.
     */
    object ModeMapper {
        fun toMode(it: Int): AccessibilityMode? = when (it) {
            1 -> AccessibilityMode.HighContrast
            2 -> AccessibilityMode.Speech
            else -> null
        }
    }

    /**
     * Inverse of the scheme codes used in configure; codes outside 1 to 4 yield null.
     */
    object ConfigMapper {
        fun toConfig(it: Int): HighContrastScheme? = when (it) {
            1 -> HighContrastScheme.HighContrastWhiteOnBlack
            2 -> HighContrastScheme.HighContrastBlackOnYellow
            3 -> HighContrastScheme.HighContrastBlackOnWhite
            4 -> HighContrastScheme.HighContrastWhiteOnBlue
            else -> null
        }
    }
}
