package fr.sytabex.contacts.ui

import analytics.AnalyticsEvents
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import app.contacts.lists.BeaconBluetoothAdapter
import app.contacts.lists.ContactListTabRequestState
import app.navigation.ScreensNavigator
import app.sync.ui.BaseActivity
import colorscheme.DynamicMaterialTheme
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The contacts screen: the user's protectors and protected contacts (tabs), inviting a protector,
 * the device contacts picker and the protection offer ([ContactsAppContent]). [Launcher] opens it
 * on the tab of the given [Launcher.ContactsType].
 */
class ContactsActivity : BaseActivity() {

    lateinit var analyticsService: AnalyticsEvents

    lateinit var screensNavigator: ScreensNavigator

    val viewModel: ContactsActivityViewModel by viewModels()

    /** The navigation of [ContactsAppContent], set when it is composed. */
    lateinit var navController: NavHostController

    /** The tab asked for; the lists consume the request by setting it to null. */
    val tabRequestState = MutableStateFlow(ContactListTabRequestState())

    private val errorState = mutableStateOf<Throwable?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val type = intent.getSerializableExtra(EXTRA_CONTACTS_TYPE) as? Launcher.ContactsType
            val tab = if (type == Launcher.ContactsType.ProtectedUsers) BeaconBluetoothAdapter.PROTECTED_CONTACTS else BeaconBluetoothAdapter.PROTECTORS
            tabRequestState.value = ContactListTabRequestState(tab)
        }
        setContent {
            DynamicMaterialTheme {
                ContactsAppContent(this, "lists", errorState)
            }
        }
    }

    object Launcher {
        enum class ContactsType { ProtectedUsers, Protectors }

        fun start(context: Context, type: ContactsType) {
            val intent = Intent(context, ContactsActivity::class.java).putExtra(EXTRA_CONTACTS_TYPE, type)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private companion object {
        const val EXTRA_CONTACTS_TYPE = "fr.sytabex.contacts.ui.EXTRA_CONTACTS_TYPE"
    }
}
