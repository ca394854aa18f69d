/*
 * Turns changes in a reader's tipping settings into analytics events. onStyleChanged gets the old
 * and new HasConfigurationState and runs three independent checks: the enabled flag, the chosen
 * style and the percentage presets. Each check finds the reader's gratuity config in both states
 * and quits silently if either lookup fails. A matching change builds a JsonObject2 payload with
 * the SDK version and the reader's base identifier and sends it through track.
 */
package app.payment.config

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import gratuity.GratuityMode
import json.JsonArray
import json.JsonObject2
import app.payment.config.TippingStore.State.HasConfigurationState

internal class TippingAnalyticsReporter(private val analytics: AnalyticsTracker) :
    GratuityChangeListener {
    /**
     * Sends the receiver as the payload of one fixed Settings/Tipping/TippingSettings event; only
     * the action string differs between the events below.
     */
    private fun JsonObject2.track(action: String) =
        analytics.track(AnalyticsEvent2("Settings", "Tipping", "TippingSettings", action, this))

    /**
     * The when has no else branch, so a new GratuityMode subtype will not compile here until it is
     * mapped; each mode gets its own label.
     */
    private val GratuityMode.analyticsType: String
        get() = when (this) {
            is GratuityMode.PercentageMode -> "PERCENTAGE"
            is GratuityMode.TotalAmountMode -> "TOTAL_AMOUNT"
            is GratuityMode.ExtraAmountMode -> "EXTRA_AMOUNT"
        }

    /**
     * Percentage presets count as Predefined and both amount modes as Custom, so a switch between
     * total and extra amount keeps the same style label.
     */
    private val GratuityMode.analyticsStyle: String
        get() = when (this) {
            is GratuityMode.PercentageMode -> "Predefined"
            is GratuityMode.TotalAmountMode -> "Custom"
            is GratuityMode.ExtraAmountMode -> "Custom"
        }

    /**
     * Fires when the style id changes or tipping goes from off to on, and sends one payload twice,
     * as SelectedType and SelectedStyle. Example: turning tipping on with an unchanged percentage
     * style still sends both.
     */
    private fun trackSelectedType(readerModel: ReaderModel, old: HasConfigurationState, updated: HasConfigurationState) {
        // Readers are matched by identity (===), and null entries never match; if the reader is
        // missing from either state, nothing is sent.
        val oldConfig = old.configuration.gratuityConfigs.firstOrNull { it?.readerModel === readerModel } ?: return
        val newConfig = updated.configuration.gratuityConfigs.firstOrNull { it?.readerModel === readerModel } ?: return

        if (oldConfig.settingStyle.id != newConfig.settingStyle.id || (!oldConfig.isEnabled && newConfig.isEnabled)) {
            JsonObject2().apply {
                put("sdkVersionV2", "2.24.2")
                put("type", newConfig.settingStyle.analyticsType)
                put("style", newConfig.settingStyle.analyticsStyle)
                put("readerType", readerModel.getBaseIdentifier())

                track("SelectedType")
                track("SelectedStyle")
            }
        }
    }

    /**
     * Compares presets only when the reader is in percentage mode both before and after; a switch
     * to or from an amount mode sends nothing here.
     */
    private fun trackEditedPresets(readerModel: ReaderModel, old: HasConfigurationState, updated: HasConfigurationState) {
        val oldPercentage =
            old.configuration.gratuityConfigs.firstOrNull { it?.readerModel === readerModel }?.settingStyle as? GratuityMode.PercentageMode
                ?: return
        val newPercentage =
            updated.configuration.gratuityConfigs.firstOrNull { it?.readerModel === readerModel }?.settingStyle as? GratuityMode.PercentageMode
                ?: return

        if (oldPercentage.percentages != newPercentage.percentages) {
            JsonObject2().apply {
                put("sdkVersionV2", "2.24.2")
                put("percentages", JsonArray(newPercentage.percentages))
                put(
                    "changedValues", JsonArray(
                        oldPercentage.percentages.zip(newPercentage.percentages).map {
                            it.first.toInt() != it.second.toInt()
                        }
                    )
                )
                put("readerType", readerModel.getBaseIdentifier())

                track("EditedPresetValues")
            }
        }
    }

    /**
     * Sends Activated on any flip of isEnabled, with isTippingOn holding the new value.
     */
    private fun trackActivated(readerModel: ReaderModel, old: HasConfigurationState, updated: HasConfigurationState) {
        val oldConfig = old.configuration.gratuityConfigs.firstOrNull { it?.readerModel === readerModel } ?: return
        val newConfig = updated.configuration.gratuityConfigs.firstOrNull { it?.readerModel === readerModel } ?: return

        if (oldConfig.isEnabled != newConfig.isEnabled) {
            JsonObject2().apply {
                put("sdkVersionV2", "2.24.2")
                put("isTippingOn", newConfig.isEnabled)
                put("type", newConfig.settingStyle.analyticsType)
                put("readerType", readerModel.getBaseIdentifier())

                track("Activated")
            }
        }
    }

    /**
     * This order sets the event sequence: turning tipping on sends Activated, then SelectedType
     * and SelectedStyle, and preset edits follow as EditedPresetValues.
     */
    override fun onStyleChanged(readerModel: ReaderModel, old: HasConfigurationState, updated: HasConfigurationState) {
        trackActivated(readerModel, old, updated)
        trackSelectedType(readerModel, old, updated)
        trackEditedPresets(readerModel, old, updated)
    }
}
