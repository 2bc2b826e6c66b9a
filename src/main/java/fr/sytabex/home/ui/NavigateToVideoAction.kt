/*
 * When invoked, calls openAdvices on the home activity's ScreensNavigator.
 */
package fr.sytabex.home.ui

class NavigateToVideoAction(
  private val activity: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val navigator = activity.screensNavigator
    navigator.openAdvices()
  }
}
