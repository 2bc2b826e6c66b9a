/*
 * Final state, reached from suspicion: constructing it starts the phone-verticality-loss alert. It
 * leaves on deactivation, going to OFF, or on an upright reading while no SOS is active, going to
 * MONITORING.
 */
package com.veldalia.sostriggermgr.verticality;

import com.veldalia.sosmgr.SOSHandler;
import com.veldalia.sostriggermgr.SOSTriggerHandler;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.utils.VeldaLiaLog;

public class VerticalityLostState extends VerticalityBaseState {
  private final SOSHandler mSOSHandler;

  public VerticalityLostState() {
    super();
    this.mSOSHandler = new SOSHandler();
    this.mSOSTriggerHandler.startAlert(TriggerMode.PHONE_VERTICALITY_LOSS);
  }

  @Override
  public int getTimeDelay() {
    // Samples every 5 s, twice as often as the base default.
    return 5000;
  }

  @Override
  public VerticalityState getStatus() {
        return VerticalityState.VERTICALITY_LOST;
    }

    @Override
  public void onVerticalityLossDeactivated() {
    VeldaLiaLog.i("onVerticalityLossDeactivated");
    VerticalityManager.get().goToState(VerticalityState.OFF);
  }

  @Override
  public void onVerticalityRetrieved() {
    VeldaLiaLog.i("onVerticalityRetrieved");
    // While the SOS handler reports an active SOS, upright readings are ignored and the state
    // stays.
    if (this.mSOSHandler.isSOSActive()) {
      return;
    }

    VerticalityManager.get().goToState(VerticalityState.MONITORING);
  }

  @Override
  public void uninit() {
    SOSTriggerHandler mSOSTriggerHandler = this.mSOSTriggerHandler;
    if (mSOSTriggerHandler != null) {
      mSOSTriggerHandler.deregisterHandler();
    }
    // Clearing the field lets a repeated uninit skip deregistration.
    this.mSOSTriggerHandler = null;
  }
}
