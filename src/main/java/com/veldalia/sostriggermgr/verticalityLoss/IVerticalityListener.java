/*
 * Receives verticality state changes delivered through VerticalityLossHandler.handleMessage.
 */
package com.veldalia.sostriggermgr.verticalityLoss;

public interface IVerticalityListener {
    public void onVerticalityStateChanged();
}
