/*
 * Builds the navigation graph for the professional services flow as a callable passed to NavHost.
 * The list route opens the details route with the service id in its path; the details route turns
 * that id into a view model through DetailsViewModelFactory and sends resource clicks to the
 * phone, web and email handlers held by the activity. An email failure of type NoEmailClientApp is
 * reported by writing the address into the shared error state, which the activity shows as a
 * dialog.
 */
package fr.sytabex.professionalservices

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import dagger.hilt.android.EntryPointAccessors
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import app.navigation.EmergencyCaller
import professionalservicedetails.BeaconFactory
import professionalservicedetails.DetailsViewModelFactory
import app.tellania.ui.TellaNiaRoute
import app.tellania.ui.ProfessionalServicesScreen

class ProfessionalServicesNavGraph(
    private val errorState: MutableState<String?>,
    private val navController: NavHostController,
    private val activity: ProfessionalServicesActivity
) : (NavGraphBuilder) -> Unit {

    override fun invoke(builder: NavGraphBuilder) {
        // Back from the list finishes the activity, while back from details only pops to the list.
        builder.composable("list") {
            ProfessionalServicesScreen(
                onBackNavigationClick = { activity.finish() },
                onChangeSectorClick = { activity.screensNavigator.openSector() },
                onTellaNiaClick = { service ->
                    activity.analyticsService.trackTellaNiaDetailsOpened(service.id)
                    navController.navigate("details/${service.id}")
                }
            )
        }

        builder.composable("details/{tellaNiaId}") { backStackEntry ->
            val tellaNiaId = backStackEntry.arguments!!.getString("tellaNiaId")!!

            // viewModel() scopes the instance to this back stack entry, so the factory builds one
            // only when the entry has none yet.
            val viewModel: BeaconFactory =
                viewModel(
                    factory =
                        DetailsViewModelFactory(
                            EntryPointAccessors.fromActivity(
                                LocalContext.current as Activity,
                                ProfessionalServicesActivity.ViewModelFactoryProvider::class.java,
                            ).getBeaconFactory(),
                            tellaNiaId.toIntOrNull() ?: ProfessionalServicesActivity.defaultIndex,
                        ),
                )

            TellaNiaRoute(
                viewModel = viewModel,
                onBackNavigationClick = { navController.popBackStack() },
                onResourceClick = { tellaNiaResource ->
                    activity.analyticsService.trackTellaNiaResourceClicked(
                        tellaNiaResource.id
                    )
                    tellaNiaResource.phone?.let {
                        EmergencyCaller.call(
                            activity,
                            it
                        )
                    }
                    tellaNiaResource.web?.let { activity.externalContentService.onText(it) }
                    tellaNiaResource.emailAddress?.let {
                        val emailResult = activity.emailService.deliver(it)
                        // Only NoEmailClientApp raises the dialog; any other delivery failure
                        // leaves the error state unchanged.
                        emailResult.exceptionOrNull()?.let { error ->
                            if (error is AppEllesDomainErrors.NoEmailClientApp) {
                                errorState.value = it
                            }
                        }
                    }
                }
            )
        }
    }
}
