/*
 * Adds the main terms text and resource ids to LinkProvider's links; Instance is the factory
 * receiver.
 */
package terms

import ui.activation.LinkProvider

interface TermsTexts : LinkProvider {
    fun getTermsText(): String
    fun getTermsLinkResId(): Int
    fun getTermsDetailResId(): Int

    companion object Instance
}
