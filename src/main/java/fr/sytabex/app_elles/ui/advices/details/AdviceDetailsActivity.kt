/*
 * Shows a single Advice passed in as an intent extra: its title goes in the toolbars and its
 * blocks go in a vertical RecyclerView list. onCreate injects dependencies, sets the layout, wires
 * the adapter with a link callback and only then reads the extra. The companion's start builds
 * that intent. Tapping a block link opens it through ExternalContentService and logs the click,
 * and each onStart logs a screen view.
 */
package fr.sytabex.app_elles.ui.advices.details

import analytics.AnalyticsService
import analytics.ScreenCategory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager

import externalcontent.ExternalContentService

import fr.sytabex.app_elles.core.android.AppEllesApplication

import app.sync.ui.BaseActivity

import databinding.ActivityAdviceDetailsBinding

import di.DaggerAdviceDetailsActivityComponent

import modules.ActivityModule
import modules.AdviceDetailsModule
import modules.ApplicationModule

import adviceblocks.AdviceBlocksAdapter

import model.Advice
import model.AdviceBlock

import javax.inject.Inject

class AdviceDetailsActivity : BaseActivity() {

    private val bindingLazy: Lazy<ActivityAdviceDetailsBinding> =
        lazy { ActivityAdviceDetailsBinding.inflate(layoutInflater) }
    private val binding: ActivityAdviceDetailsBinding
        get() = bindingLazy.value

    private lateinit var adviceBlocksAdapter: AdviceBlocksAdapter

    @Inject lateinit var analyticsService: AnalyticsService
    @Inject
    lateinit var externalContentService: ExternalContentService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerAdviceDetailsActivityComponent.builder()
            .appComponent(AppEllesApplication.appComponent(this))
            .applicationModule(ApplicationModule(applicationContext as AppEllesApplication))
            .activityModule(ActivityModule(this))
            .adviceDetailsModule(AdviceDetailsModule())
            .build()
            .inject(this)
        setContentView(binding.root)
        a0(binding.toolbar)
        S()?.s(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Must be assigned before bindAdvice, which reads this lateinit field.
        adviceBlocksAdapter = AdviceBlocksAdapter(::onAdviceBlockLinkClicked)
        binding.recyclerView.adapter = adviceBlocksAdapter

        // If the extra is missing, nothing is bound and the list stays empty with no title.
        val advice = intent.getParcelableExtra<Advice>(EXTRA_ADVICE)
        advice?.let { bindAdvice(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow simply finishes this activity and returns to whatever screen
            // is underneath.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on every onStart, so returning to the screen logs another view.
     */
    override fun onStart() {
        super.onStart()
        analyticsService.logScreenView(javaClass.simpleName, ScreenCategory.Advices)
    }

    private fun onAdviceBlockLinkClicked(block: AdviceBlock) {
        // Blocks without a link are ignored, and no analytics event is sent for them.
        val url = block.link ?: return
        externalContentService.open(this, url)
        analyticsService.logAdviceLinkClicked(block.title)
    }

    private fun bindAdvice(advice: Advice) {
        S()?.u(advice.title)
        binding.collapsingToolbar.setTitle(advice.title)
        adviceBlocksAdapter.setBlocks(advice.blocks)
    }

    companion object {
        private const val EXTRA_ADVICE = "fr.sytabex.app_elles.ui.advices.details.EXTRA_ADVICE"

        /**
         * Callers must use this method so the Advice is stored under the same key that onCreate
         * reads.
         */
        fun start(context: Context, advice: Advice) {
            val intent = Intent(context, AdviceDetailsActivity::class.java).apply {
                putExtra(EXTRA_ADVICE, advice)
            }
            context.startActivity(intent)
        }
    }
}
