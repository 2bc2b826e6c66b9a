/*
 * Shows the MASFIP entries from MasfipViewModel as a vertical list. Each time the activity starts,
 * it asks the view model to load items and records a screen view. Every list the view model's
 * items emit is converted into MasfipContent rows for ContentAdapter. A tapped row is matched back
 * to its MasfipItem by id, which can dial a number, open a link, or both, and is then reported to
 * the view model.
 */
package fr.sytabex.app_elles.ui.masfip

import adapter.ContentAdapter
import analytics.AnalyticsService
import analytics.Screen
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.sync.ui.BaseActivity
import component.DaggerMasfipComponent
import databinding.ActivityMasfipBinding
import external.ExternalContentService
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import javax.inject.Inject
import model.MasfipItem
import module.ApplicationModule
import module.MasfipModule
import util.dialPhoneNumber
import view.ViewHelper

/**
 * MASFIP activity.
 */
class MasfipActivity : BaseActivity() {
    /**
     * Filled by the Dagger component in onCreate; reading any of these lateinit fields before that
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var masfipViewModel: MasfipViewModel
    @Inject
    lateinit var analyticsService: AnalyticsService
    @Inject
    lateinit var externalContentService: ExternalContentService

    /**
     * Inflated on first access, which happens at setContentView in onCreate.
     */
    private val bindingDelegate by lazy {
        ActivityMasfipBinding.inflate(layoutInflater)
    }

    /**
     * The adapter calls onItemClicked with the MasfipContent of the tapped row.
     */
    private val adapterDelegate by lazy {
        ContentAdapter(::onItemClicked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerMasfipComponent.builder().appComponent(AppEllesApplication.from(this))
            .applicationModule(ApplicationModule(applicationContext as AppEllesApplication))
            .masfipModule(MasfipModule(this)).build().inject(this)
        setContentView(bindingDelegate.root)
        setSupportActionBar(bindingDelegate.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        bindingDelegate.recyclerViewActivityMasfip.layoutManager = LinearLayoutManager(this)
        bindingDelegate.recyclerViewActivityMasfip.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        bindingDelegate.recyclerViewActivityMasfip.adapter = adapterDelegate
        ViewHelper.bindRecyclerViewScrollListener(
            bindingDelegate.recyclerViewActivityMasfip,
            bindingDelegate.linearlayoutMasfipHeader,
            8.0F
        )
        // Registered once with this activity as owner, so each emitted list replaces the adapter's
        // content.
        masfipViewModel.items.observe(this, ::updateItems)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow just closes this activity.
            android.R.id.home -> {
                finish()
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen reloads items and logs another screen
        // view.
        masfipViewModel.loadItems()
        analyticsService.trackScreen(MasfipActivity::class.java.simpleName, Screen.Masfip)
    }

    /**
     * Handles the click on item.
     *
     * @param content The item reference.
     */
    private fun onItemClicked(content: MasfipContent) {
        // Clicks are resolved against the latest emitted list; if it is null or holds no matching
        // id, the click does nothing, including no analytics. An item with both a phone number and
        // a URL triggers the dialer and then the link.
        masfipViewModel.items.value?.find { it.id == content.id }?.let { item ->
            analyticsService.trackMasfipClick(item.id)
            item.phoneNumber?.let { dialPhoneNumber(this, it) }
            item.url?.let { externalContentService.open(this, it) }
            masfipViewModel.onItemSelected(item)
        }
    }

    /**
     * Update the items list
     *
     * @param items The items list.
     */
    private fun updateItems(items: List<MasfipItem>) {
        // Icon example: a phoneNumber of null or "" gets the web-links icon, while "3919" gets the
        // call icon.
        adapterDelegate.submitItems(items.map {
            MasfipContent(
                it.id,
                it.title,
                it.subtitle,
                it.description,
                // Items without a phone number are shown with the web link icon
                if (it.phoneNumber.isNullOrEmpty()) {
                    R.drawable.vd_web_links
                } else {
                    R.drawable.vd_call_blue
                },
                it.phoneNumber
            )
        })
    }

    companion object {
        /**
         * Starts the [MasfipActivity].
         *
         * @param context The launcher context.
         */
        fun start(context: Context) {
            // No extras are passed; the content comes entirely from the view model.
            context.startActivity(Intent(context, MasfipActivity::class.java))
        }
    }
}
