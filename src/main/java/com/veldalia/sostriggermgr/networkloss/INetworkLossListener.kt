/*
 * Callback receiving network-loss state changes; its default body does nothing.
 */
package com.veldalia.sostriggermgr.networkloss

interface INetworkLossListener {

    fun onNetworkLossStateChanged(state: NetworkLossManager.NetworkLossState) {}

}
