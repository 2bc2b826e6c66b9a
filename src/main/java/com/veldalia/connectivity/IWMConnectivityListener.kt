/*
 * Receives network availability changes: true when connectivity returns, false after loss.
 */
package com.veldalia.connectivity

interface IWMConnectivityListener {

    fun onNetworkChanged(isAvailable: Boolean)

}
