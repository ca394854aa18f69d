/*
 * Binds QrCodeRenderer to the QR logo asset for a given context.
 */
package app.payment.qrc

import android.content.Context
import app.resources.QrcAssets
import app.result.QrCodeRenderer

class QrcPaymentScreenDefaults(
    context: Context,
) : QrCodeRenderer(context, QrcAssets.LOGO)
