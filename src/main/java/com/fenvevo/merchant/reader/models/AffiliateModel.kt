package com.fenvevo.merchant.reader.models

import com.fenvevo.merchant.reader.util.ReaderOSUtils
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app that calls the SDK (the affiliate), shared by the screens of a call.
 */
@Singleton
class AffiliateModel @Inject constructor(
    private val readerOSUtils: ReaderOSUtils,
)
