package app.qrc.activation

import androidx.annotation.StringRes
import app.paypal.Strings
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationConfig

/**
 * Every entry is a string resource id. The activation bottom sheet reads this set through
 * activationConfig().
 */
internal object ActivationResources : ActivationConfig {
    @StringRes override val title: Int = Strings.headerTitle
    @StringRes override val titleRes: Int = Strings.title
    @StringRes override val messageRes: Int = Strings.message
    @StringRes override val hintRes: Int = Strings.hint
    @StringRes override val confirmRes: Int = Strings.confirm
    @StringRes override val retryRes: Int = Strings.retry
    @StringRes override val closeRes: Int? = Strings.close
    @StringRes override val cancelRes: Int = Strings.cancel
    @StringRes override val errorRes: Int = Strings.error
    @StringRes override val errorSubtitleRes: Int = Strings.errorSubtitle
    @StringRes override val consentRes: Int = Strings.consent
    @StringRes override val nextRes: Int = Strings.next
    @StringRes override val termsRes: Int = Strings.terms

    @StringRes override val labelRes: Int = Strings.label

    /**
     * This is not part of ActivationConfig. ActivationSheetFragment reads it directly to build its
     * content view.
     */
    @StringRes val displayNameRes = Strings.displayName
}
