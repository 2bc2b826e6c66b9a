/*
 * When invoked, calls openQuestions on the home activity's ScreensNavigator.
 */
package fr.sytabex.home.ui

class NavigateToNewsAction(
  private val activity: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val navigator = activity.screensNavigator
    navigator.openQuestions()
  }
}
