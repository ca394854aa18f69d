/*
 * Supplies the single, process-wide set of string resource ids behind the activation sheet's
 * ActivationConfig, each taken from QrcStrings.
 */
package app.qrc.activation

import androidx.annotation.StringRes
import resources.QrcStrings as Strings
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationConfig

/**
 * Every entry is a string resource id. The activation bottom sheet reads this set through
 * getConfig().
 */
internal object ActivationResources : ActivationConfig {
    @StringRes override val title: Int = Strings.title
    @StringRes override val headerTitleRes: Int = Strings.headerTitle
    @StringRes override val stepOneSubtitle: Int = Strings.stepOneSubtitle
    @StringRes override val defaultSubtitle: Int = Strings.defaultSubtitle
    @StringRes override val errorSubtitlePermissionDenied: Int = Strings.errorSubtitleFallback
    @StringRes override val errorSubtitleLocationFetchFailed: Int = Strings.locationFetchingTitle
    @StringRes override val subtitleTitle: Int = Strings.subtitleTitle
    @StringRes override val subtitleDescription: Int = Strings.subtitleDescription
    @StringRes override val enabledTitle: Int = Strings.enabledTitle
    @StringRes override val enabledSubtitle: Int = Strings.enabledSubtitle
    @StringRes override val disabledTitle: Int = Strings.disabledTitle
    @StringRes override val disabledSubtitle: Int = Strings.disabledSubtitle
    /**
     * The interface allows null for the link text, but this object always supplies a resource id.
     */
    @StringRes override val errorLinkText: Int? = Strings.errorLinkText
    @StringRes override val actionText: Int = Strings.actionText

    /**
     * This is not part of ActivationConfig; ActivationSheetFragment resolves it with getString and
     * passes it to the content view as the display name.
     */
    @StringRes val displayNameRes = Strings.displayName
}
