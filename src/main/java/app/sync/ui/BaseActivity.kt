package app.sync.ui

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import app.sync.dialog.SynchronisationDialogFragment
import dagger.MembersInjector
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import fr.sytabex.app_elles.R
import kotlinx.coroutines.launch

/**
 * Holds the single sync dialog reference shared by showSynchronisationDialog. Before onCreate
 * goes on, the activity's fields are filled from its graph (app.di.ActivityComponentImpl), and its
 * view models come from the graph's view-model factory.
 */
abstract class BaseActivity : AppCompatActivity(), GeneratedComponentManagerHolder {
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun componentManager(): ActivityComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        (generatedComponent() as MembersInjector<Activity>).injectMembers(this)
        super.onCreate(savedInstanceState)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Do not reference this dialog directly
     *  Use [showSynchronisationDialog] instead.
     *
     * This instance is used to
     *      - avoid showing the sync dialog when it is already shown
     *      - on sync end, the dialog must be dismissed
     */
    protected var syncDialog: SynchronisationDialogFragment? = null

    companion object {
        @JvmStatic
        fun BaseActivity.showSynchronisationDialog(showOrDismiss: Boolean) {
            lifecycleScope.launch {
                // Waits until resumed, so the fragment transaction is never committed after the
                // activity state is saved.
                lifecycle.withResumed {
                    // Show or dismiss the synchronisation dialog once the activity is resumed
                    if (showOrDismiss && syncDialog == null) {
                        syncDialog = SynchronisationDialogFragment(R.string.synchronisation_dialog_text).also {
                            it.show(supportFragmentManager, "SynchronisationDialogFragment")
                        }
                    } else if (!showOrDismiss) {
                        // The reference is cleared even when no dialog was shown, so the next show
                        // request always creates one.
                        syncDialog?.dismiss().also {
                            syncDialog = null
                        }
                    }
                }
            }
        }
    }
}
