/*
 * Places a call to the given number through EmergencyCaller, then records the
 * emergency-number-called analytics event for the home destination.
 */
package fr.sytabex.home.ui

import app.navigation.EmergencyCaller
import app.navigation2.Destination

class EmergencyNumberClickHandler(
  private val receiver: HomeActivity
) : (String) -> Unit {

  override fun invoke(number: String) {
    EmergencyCaller.call(receiver, number)
    receiver.analyticsService.trackEmergencyNumberCalled(Destination.Home.HOME)
  }
}
