/*
 * Singleton that maps each ActivationConfig text slot to a QrcStrings resource id, with
 * errorSubtitle left null.
 */
package app.activation.ui

import com.torlatro.sdk.feature.qrc.ui.activation.ActivationConfig
import resources.QrcStrings

internal object ActivationViewConfig : ActivationConfig {
    override val title: Int =
        QrcStrings.title
    override val enabledTitle: Int =
        QrcStrings.enabledTitle
    override val disabledTitle: Int =
        QrcStrings.disabledTitle
    override val enabledSubtitle: Int =
        QrcStrings.enabledSubtitle
    override val disabledSubtitle: Int =
        QrcStrings.disabledSubtitle
    override val defaultSubtitle: Int =
        QrcStrings.defaultSubtitle
    override val errorSubtitle: Int? = null
    override val headerTitleRes: Int =
        QrcStrings.headerTitle
    override val errorLinkText: Int =
        QrcStrings.errorLinkText
    override val subtitleTitle: Int =
        QrcStrings.subtitleTitle
    override val actionText: Int =
        QrcStrings.actionText
    override val stepOneSubtitle: Int =
        QrcStrings.stepOneSubtitle
    override val errorSubtitleFallback: Int =
        QrcStrings.errorSubtitleFallback
    override val subtitleDescription: Int =
        QrcStrings.subtitleDescription
    /**
     * Not part of ActivationConfig. QrcActivationSheetFragment resolves this id with getString and
     * passes the text as the icon argument when it creates its content view.
     */
    val iconRes: Int =
        QrcStrings.iconText
    /**
     * Resolved the same way and passed as the image argument, which comes before the icon in that
     * call.
     */
    val imageRes: Int =
        QrcStrings.imageText
}
