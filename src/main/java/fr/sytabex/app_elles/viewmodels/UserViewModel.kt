/*
 * Keeps Compose state for a user status and an unread flag in step with Wearable data items: the
 * view model registers itself as a DataClient listener and, for each changed item at
 * "/user-status", starts UserStatusHandler in viewModelScope, while UserStatusSyncJob starts once
 * at creation.
 */
package fr.sytabex.app_elles.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataItem
import fr.sytabex.app_elles.user.UserStatusHandler
import fr.sytabex.app_elles.user.UserStatusSyncJob
import kotlinx.coroutines.launch

class UserViewModel(val dataClient: DataClient) : ViewModel(), DataClient.OnDataChangedListener {

    val _userStatus = mutableStateOf(false)
    val userStatus: MutableState<Boolean> = _userStatus

    val _unreadCount = mutableStateOf(false)
    val unreadCount: MutableState<Boolean> = _unreadCount

    init {
        // This registration is undone in onCleared; without that, the client would keep calling a
        // cleared view model.
        dataClient.addListener(this)
        
        viewModelScope.launch {
            UserStatusSyncJob(this@UserViewModel)
        }
    }

    override fun onDataChanged(dataEventBuffer: DataEventBuffer) {
        val iterator = dataEventBuffer.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            // Type 1 is DataEvent.TYPE_CHANGED, so deleted items are skipped.
            if (event.type == 1) {
                handleUserStatusEvent(event.dataItem)
            }
        }
    }

    fun handleUserStatusEvent(event: DataItem) {
        // Items at any other path fall through the when and are ignored.
        when (event.uri.path) {
            "/user-status" -> {
                viewModelScope.launch {
                    UserStatusHandler(event, this@UserViewModel)
                }
            }
        }
    }

    public override fun onCleared() {
        dataClient.removeListener(this)
    }
}
