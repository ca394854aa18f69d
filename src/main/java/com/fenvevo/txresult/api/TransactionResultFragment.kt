package com.fenvevo.txresult.api

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A transaction result screen, as the host activity shows it.
 */
abstract class TransactionResultFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId)
