/*
 * When invoked, calls openProfessionalServices on the home activity's ScreensNavigator.
 */
package fr.sytabex.home.ui

class NavigateToReportAction(
  private val activity: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val navigator = activity.screensNavigator
    navigator.openProfessionalServices()
  }
}
