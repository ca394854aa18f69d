/*
 * Default TitleHolder built from the QR-code title string and used as the host fragment's config.
 */
package app.activation.ui

import resources.QrcStrings
import ui.activation.TitleHolder

public val defaultActivationConfig: TitleHolder =
    TitleHolder(
        QrcStrings.title,
    )
