/*
 * Factory extension on the TermsTexts companion that returns a TermsProvider.
 */
package terms

import android.content.Context
import app.user.UserModule

fun TermsTexts.Instance.createTermsTexts(userModule: UserModule, context: Context): TermsTexts =
    TermsProvider(userModule, context)
