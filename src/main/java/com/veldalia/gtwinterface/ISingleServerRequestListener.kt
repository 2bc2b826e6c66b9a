/*
 * Gets the result, with the decoded reply on SUCCESS and otherwise the sent request.
 */
package com.veldalia.gtwinterface

interface ISingleServerRequestListener {

    fun onResponse(result: SingleServerRequest.Result, gatewayClientMessage: GatewayClientMessage)
}
