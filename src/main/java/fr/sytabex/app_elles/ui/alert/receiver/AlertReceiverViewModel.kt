/*
 * Exposes four read-only state flows for one alert id: the alert summary, the transmitter's
 * location, a loading flag and the data actions to offer. The init block starts three child
 * coroutines in viewModelScope. Each collects a PlaybackController flow narrowed to alertId and
 * writes into its own private MutableStateFlow until the ViewModel is cleared. The actions are
 * recomputed each time a new alert summary arrives.
 */
package fr.sytabex.app_elles.ui.alert.receiver

import android.location.Location
import alertui.AlertItemFlow
import alertui.ConnectionStatusFlow
import alertui.LocationFlow
import alertui.OnGoingConnectionFlow
import alertui.TransmitterLocationFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.alert.PlaybackController
import app.alerts.RequestAlertDataByEmailUseCase
import app.resources.bookmarks.AlertItemSummary
import app.storage.UsersRepository
import kotlin.experimental.and
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AlertReceiverViewModel (val alertService: PlaybackController, val alertId: Long, val locationClient: RequestAlertDataByEmailUseCase, private val userRepository: UsersRepository):ViewModel(){
    private val mutableAlertState = MutableStateFlow<AlertItemSummary?>(null)
    val alertState=mutableAlertState.asStateFlow()
    private val mutableLocation= MutableStateFlow<Location?>(null)
    val location=mutableLocation.asStateFlow()
    /**
     * Starts true, so loading shows until the connection flow reports exactly true.
     */
    private val mutableLoading=MutableStateFlow(true)
    val loading=mutableLoading.asStateFlow()
    /**
     * Both actions start false, and a null alert leaves the last actions unchanged.
     */
    private val mutableActions= MutableStateFlow(AvailableAlertDataManagementActions(false, false))
    val actions=mutableActions.asStateFlow()
    init {
        viewModelScope.launch {
            launch {
                // collectLatest cancels an unfinished block when a newer alert value arrives.
                AlertItemFlow(alertService.getCurrentAlertsFlow(),alertId).collectLatest { it->
                    mutableAlertState.value=it
                    val alert=alertState.value
                    if(alert!=null){
                        // The saved user is read only when the alert allows download; otherwise
                        // role stays null and download is refused.
                        val role=if(alert.canDownload){
                            userRepository.getSavedUser()?.role
                        }
                        else{
                            null
                        }
                        // Delete is offered only once the alert is no longer ongoing.
                        val canDeleteAction=!alert.isOngoing
                        val canDownloadAction=
                            role!=null && role.permissions().and(2.toByte())==2.toByte()
                        mutableActions.value=AvailableAlertDataManagementActions(canDelete = canDeleteAction, canDownload = canDownloadAction)
                    }
                }
            }
            launch {
                LocationFlow(TransmitterLocationFlow(alertService.getTransmitterLocationFlow(),alertId)).collectLatest {
                    mutableLocation.value = it
                }
            }
            launch {
                ConnectionStatusFlow(OnGoingConnectionFlow(alertService.getConnectionStateFlow(), alertId=alertId)).collectLatest {
                    // Null and false both keep loading true.
                    mutableLoading.value = it != true
                }
            }
        }

    }
    data class AvailableAlertDataManagementActions(val canDelete:Boolean=false,val canDownload:Boolean=false)
    /**
     * Lets the caller supply alertId when the view model is built.
     */
    fun interface Factory{
        fun create(alertId: Long):AlertReceiverViewModel
    }
}
