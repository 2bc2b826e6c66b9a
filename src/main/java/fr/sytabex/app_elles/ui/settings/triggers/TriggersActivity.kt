/*
 * Lets the user turn alert triggers on and off in a list. After Dagger injection, the activity
 * shows a header image and a RecyclerView, then observes the view model's triggers and gives each
 * new list to the adapter. Toggling a row calls onTriggerCheckChanged, which passes the trigger
 * and its new state to the view model. Each resume logs the screen and asks the view model to
 * refresh.
 */
package fr.sytabex.app_elles.ui.settings.triggers

import a9.AnalyticsScreen
import a9.AnalyticsService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import gd.ListDecorations
import app.sync.ui.BaseActivity
import q9.AppModule
import q9.DaggerTriggersComponent
import q9.TriggersModule
import u9.AlertTrigger
import wc.TriggersAdapter
import wc.TriggersViewModel
import y9.ActivityTriggersBinding

/**
 * The activity to manage alert triggers.
 */
class TriggersActivity : BaseActivity() {
    /**
     * Both lateinit fields are read only after the inject call in onCreate, and reading either one
     * earlier throws.
     */
    lateinit var triggersViewModel: TriggersViewModel
    lateinit var analyticsService: AnalyticsService
    private val bindingLazy = lazy { ActivityTriggersBinding.inflate(layoutInflater) }
    private val binding get() = bindingLazy.value
    /**
     * The adapter is created on first use and gets onTriggerCheckChanged as the callback it
     * receives for check toggles.
     */
    private val triggersAdapterLazy = lazy {
        TriggersAdapter(::onTriggerCheckChanged)
    }
    private val triggersAdapter get() = triggersAdapterLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come first, because the observe call below and the later onResume both read
        // triggersViewModel.
        DaggerTriggersComponent.builder()
            .application(AppEllesApplication.appComponent(this))
            .appModule(AppModule(applicationContext as AppEllesApplication))
            .triggersModule(TriggersModule(this))
            .build()
            .inject(this)

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        val upperSection =
            findViewById<RelativeLayout>(R.id.activity_triggers_upper_section)
                .findViewById<ImageView>(R.id.activity_triggers_banner)
        // The banner ImageView is looked up inside the upper section and filled with the header
        // drawable through Glide.
        Glide.with(this).load(R.drawable.img_header_trigger_modes).f().into(upperSection)
        binding.recyclerViewTriggers.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewTriggers.adapter = triggersAdapter
        ListDecorations.addSpacing(
            binding.recyclerViewTriggers,
            binding.activityTriggersUpperSection,
            8.0f
        )
        // The activity is the lifecycle owner here, so updates follow its lifecycle, and each
        // emitted list goes to onTriggersChanged.
        triggersViewModel.triggers.observe(this, ::onTriggersChanged)
    }

    override fun onResume() {
        super.onResume()
        analyticsService.logScreen(
            TriggersActivity::class.java.simpleName,
            AnalyticsScreen.Triggers
        )
        // Refreshing on every resume, not only at creation, lets the list reload whenever the user
        // comes back to this screen.
        triggersViewModel.refresh()
    }

    private fun onTriggersChanged(triggers: List<AlertTrigger>) {
        triggersAdapter.submitList(triggers)
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    private fun onTriggerCheckChanged(trigger: AlertTrigger, isChecked: Boolean) {
        triggersViewModel.setTriggerEnabled(trigger, isChecked)
    }

    companion object {
        /**
         * Start the activity.
         *
         * @param context the context.
         */
        fun start(context: Context) {
            val intent = Intent(context, TriggersActivity::class.java)
            context.startActivity(intent)
        }
    }
}
