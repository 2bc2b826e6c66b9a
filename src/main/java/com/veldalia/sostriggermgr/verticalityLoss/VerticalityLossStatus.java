/*
 * Integer codes for the verticality-loss states, as returned by getStatus on the manager and the
 * handler.
 */
package com.veldalia.sostriggermgr.verticalityLoss;

public class VerticalityLossStatus {
    public static final int BASE_STATE = -1;
    public static final int OFF_STATE = 0;
    public static final int VERTICALITY_LOSS_MONITORING_STATE = 1;
    public static final int VERTICALITY_LOSS_SUSPICION_STATE = 2;
    public static final int VERTICALITY_LOSS_STATE = 3;
}
