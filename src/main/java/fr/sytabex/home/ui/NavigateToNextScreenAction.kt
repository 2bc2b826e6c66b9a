/*
 * When invoked, calls openSector on the home activity's ScreensNavigator.
 */
package fr.sytabex.home.ui

class NavigateToNextScreenAction(
  private val activity: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val navigator = activity.screensNavigator
    navigator.openSector()
  }
}
