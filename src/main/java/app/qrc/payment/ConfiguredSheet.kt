/*
 * Builds a QrCodeRenderer from a Context using the default sheet configuration.
 */
package app.qrc.payment

import android.content.Context
import app.result.QrCodeRenderer
import resources.QrcSheetConfig

class ConfiguredSheet : QrCodeRenderer {

    constructor(context: Context) : super(context, QrcSheetConfig.default)
}
