package fr.sytabex.app_elles.user

import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMapItem
import fr.sytabex.app_elles.viewmodels.UserViewModel

/**
 * Copies the user's state that the phone publishes at "/user-status" into the view model:
 * "is-connected" (signed in on the phone) and "is-protected" (has protectors).
 */
fun UserStatusHandler(item: DataItem, viewModel: UserViewModel) {
    val dataMap = DataMapItem.fromDataItem(item).dataMap
    viewModel._userStatus.value = dataMap.getBoolean(KEY_IS_CONNECTED)
    viewModel._unreadCount.value = dataMap.getBoolean(KEY_IS_PROTECTED)
}

const val PATH_USER_STATUS = "/user-status"
const val KEY_IS_CONNECTED = "is-connected"
const val KEY_IS_PROTECTED = "is-protected"
