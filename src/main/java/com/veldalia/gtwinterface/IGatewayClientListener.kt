/*
 * Both callbacks default to empty bodies, so implementers override only what they need.
 */
package com.veldalia.gtwinterface

interface IGatewayClientListener {
    fun onGtwStatusChanged(status: GatewayClientManager.GatewayClientStatus) {}
    fun onGtwMessageReceived(msg: GatewayClientMessage) {}
}
