package app.texts

import android.content.Context
import app.user.UserModule
import com.cyridor.dispatch.R

/**
 * The texts of the PayPal QR-code payment: what paying with a QR code is, and what the buyer does
 * first. They are read from the app's strings when asked, so they follow the device's language.
 */
fun QrcTexts.Companion.create(userModule: UserModule, context: Context): QrcTexts = object : QrcTexts {
    override fun primaryText(): String = context.getString(R.string.qrc_info_header)

    override fun secondaryText(): String = context.getString(R.string.qrc_info_item_one)
}
