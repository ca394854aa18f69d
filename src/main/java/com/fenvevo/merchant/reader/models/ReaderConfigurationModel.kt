package com.fenvevo.merchant.reader.models

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The merchant's reader settings as the SDK backend holds them; one per app.
 */
@Singleton
class ReaderConfigurationModel @Inject constructor()
