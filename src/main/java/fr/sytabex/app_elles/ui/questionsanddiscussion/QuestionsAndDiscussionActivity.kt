/*
 * Shows the questions-and-discussion entries from QuestionsAndDiscussionViewModel as a vertical
 * list with a scroll-linked header. Each time the activity starts, it loads items and records a
 * screen view. Each emitted list is mapped into QuestionsAndDiscussionContent rows, all with the
 * same chat icon. Tapping a row logs the click and opens the row's URL through
 * ExternalContentService, using the row data directly rather than looking it up in the view model.
 */
package fr.sytabex.app_elles.ui.questionsanddiscussion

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
import component.DaggerQuestionsAndDiscussionComponent
import databinding.ActivityQuestionsAndDiscussionBinding
import external.ExternalContentService
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import javax.inject.Inject
import model.QuestionsAndDiscussionItem
import module.ApplicationModule
import module.QuestionsAndDiscussionModule
import view.ViewHelper

/**
 * Questions & discussion activity.
 */
class QuestionsAndDiscussionActivity : BaseActivity() {
    /**
     * Injected in onCreate; these lateinit fields throw if read earlier.
     */
    @Inject
    lateinit var questionsAndDiscussionViewModel: QuestionsAndDiscussionViewModel
    @Inject
    lateinit var analyticsService: AnalyticsService
    @Inject
    lateinit var externalContentService: ExternalContentService

    /**
     * Lazily inflated binding; its root becomes the content view.
     */
    private val bindingDelegate by lazy {
        ActivityQuestionsAndDiscussionBinding.inflate(layoutInflater)
    }

    /**
     * The click callback receives the row's QuestionsAndDiscussionContent, not the source item.
     */
    private val adapterDelegate by lazy {
        ContentAdapter(::onItemClicked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerQuestionsAndDiscussionComponent.builder().appComponent(AppEllesApplication.from(this))
            .applicationModule(ApplicationModule(applicationContext as AppEllesApplication))
            .questionsAndDiscussionModule(QuestionsAndDiscussionModule(this)).build().inject(this)
        setContentView(bindingDelegate.root)
        setSupportActionBar(bindingDelegate.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        bindingDelegate.recyclerViewActivityQuestionsAndDiscussion.layoutManager = LinearLayoutManager(this)
        bindingDelegate.recyclerViewActivityQuestionsAndDiscussion.addItemDecoration(
            DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        )
        bindingDelegate.recyclerViewActivityQuestionsAndDiscussion.adapter = adapterDelegate
        // Uses the same helper and value as the MASFIP screen to tie the header to list scrolling.
        ViewHelper.bindRecyclerViewScrollListener(
            bindingDelegate.recyclerViewActivityQuestionsAndDiscussion,
            bindingDelegate.linearlayoutQuestionsAndDiscussionHeader,
            8.0F
        )
        // The observer is added once; every emitted list is resubmitted in full to the adapter.
        questionsAndDiscussionViewModel.items.observe(this, ::updateItems)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation finishes this activity instead of navigating to a parent.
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
        // Called on each start, so reloads and screen tracking repeat whenever the activity
        // becomes visible again.
        questionsAndDiscussionViewModel.loadItems()
        analyticsService.trackScreen(
            QuestionsAndDiscussionActivity::class.java.simpleName,
            Screen.QuestionsAndDiscussion
        )
    }

    /**
     * Handles the click on item.
     *
     * @param content The item reference.
     */
    private fun onItemClicked(content: QuestionsAndDiscussionContent) {
        // The id and URL come from the row itself, so a click is handled even if the view model's
        // list has changed since.
        analyticsService.trackQuestionsAndDiscussionClick(content.id)
        externalContentService.open(this, content.url)
    }

    /**
     * Update the items list
     *
     * @param items The items list.
     */
    private fun updateItems(items: List<QuestionsAndDiscussionItem>) {
        // Keeps id and url from each item, adds the fixed chat icon, and drops any other item
        // fields.
        adapterDelegate.submitItems(items.map {
            QuestionsAndDiscussionContent(
                it.id,
                it.url,
                it.title,
                it.description,
                R.drawable.vd_tchat
            )
        })
    }

    companion object {

        /**
         * Starts the [QuestionsAndDiscussionActivity].
         *
         * @param context The launcher context.
         */
        fun start(context: Context) {
            // Launches with a plain intent and no extras.
            context.startActivity(Intent(context, QuestionsAndDiscussionActivity::class.java))
        }
    }
}
