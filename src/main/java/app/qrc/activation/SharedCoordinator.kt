package app.qrc.activation

import resources.QrcStrings as Strings
import ui.activation.TitleHolder

object SharedCoordinator {
    /**
     * This is one holder for the process. It uses the same header title as
     * ActivationResources.headerTitleRes.
     */
    val sharedInstance = TitleHolder(Strings.headerTitle)
}
