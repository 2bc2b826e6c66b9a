/*
 * When invoked, calls openProtectors on the home activity's ScreensNavigator.
 */
package fr.sytabex.home.ui

class NavigateToContactAction(
  private val activity: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val navigator = activity.screensNavigator
    navigator.openProtectors()
  }
}
