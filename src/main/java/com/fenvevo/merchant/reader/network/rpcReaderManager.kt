package com.fenvevo.merchant.reader.network

import com.fenvevo.merchant.Network.rpcActions.rpcAction
import com.fenvevo.merchant.Network.rpcManager
import com.fenvevo.merchant.helpers.RpcEventProgressHelper
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends the reader module's backend calls through the SDK's JSON-RPC manager.
 */
@Singleton
class rpcReaderManager @Inject constructor() {
    fun postAction(action: rpcAction, handler: RpcEventProgressHelper.RpcEventHandler) {
        rpcManager.Instance().postAction(action, handler)
    }
}
