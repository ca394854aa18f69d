/*
 * Holds a d_2 instance and an Android Context as a Startable.
 */
package app.payments

import android.content.Context
import bs.d_2

class MagnesSdkStartable(private val magnesSdk: d_2, private val context: Context) : Startable
