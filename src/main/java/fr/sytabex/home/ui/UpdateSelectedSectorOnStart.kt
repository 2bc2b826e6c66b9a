/*
 * Invokes the activity's updateSelectedSectorUseCase with null, once per HomeActivity start.
 */
package fr.sytabex.home.ui

suspend fun UpdateSelectedSectorOnStart(
  activity: HomeActivity
) {
  val updateUseCase = activity.updateSelectedSectorUseCase
  updateUseCase(null)
}
