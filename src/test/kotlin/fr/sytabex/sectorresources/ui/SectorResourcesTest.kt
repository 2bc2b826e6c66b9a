/*
 * Puts one sector in the app graph's session: two helplines, a web link, a discussion item, and an
 * advice with a linked block. The tests then open each resource screen and check the intent a tap
 * starts. The bookmarks store comes from the graph and is read directly to check what the
 * help-lines screen saved. JUnit builds a new instance for each test, so the fields and the init
 * block run again before every test.
 */
package fr.sytabex.sectorresources.ui

import android.app.Activity
import android.content.Intent
import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.Screens
import fr.sytabex.app_elles.ui.installBrowser
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.appelles.core.model.resources.Advice
import fr.sytabex.appelles.core.model.resources.AdviceBlock
import fr.sytabex.appelles.core.model.resources.Helpline
import fr.sytabex.appelles.core.model.resources.QuestionsAndDiscussionItem
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.appelles.core.model.resources.WebLink
import fr.sytabex.sectorresources.ui.advices.details.AdviceDetailsActivity
import fr.sytabex.sectorresources.ui.advices.list.AdvicesActivity
import fr.sytabex.sectorresources.ui.helplines.HelpLinesActivity
import fr.sytabex.sectorresources.ui.questionsanddiscussion.QuestionsAndDiscussionActivity
import fr.sytabex.sectorresources.ui.weblinks.WebLinksActivity
import fr.sytabex.app_elles.core.android.AppEllesApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The sector's resources (help lines, web links, questions, advices), each used as the user does, on the program's start. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class SectorResourcesTest {
    /**
     * Read by the bookmark test after the tap, through its bookmarkedIdsFlow.
     */
    private val bookmarks = appGraph.bookmarksStore.get()
    /**
     * Owns the opened activities; tearDown closes them after each test.
     */
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    /**
     * Runs before any screen opens, so each screen finds this sector already selected when it
     * reads the session.
     */
    init {
        // The second helpline carries 2, the value the bookmark test expects to find saved as "2"
        // once its button is tapped.
        appGraph.session.get().setSelectedSector(
            Sector(
                name = "Paris",
                emergencyNumber = "112",
                helplines = listOf(
                    Helpline(true, 1, "Listens day and night", "Night line", "3919"),
                    Helpline(true, 2, "Free legal advice", "Legal aid", "116006"),
                ),
                weblinks = listOf(WebLink("Your rights", 7, "Rights", "https://trusted-one.example/rights")),
                questionAndDiscussionItems = listOf(QuestionsAndDiscussionItem("Talk with others", 9, "Forum", "https://trusted-two.example/forum")),
                advices = listOf(
                    Advice(5, "Going home safely", blocks = listOf(AdviceBlock(51, "Plan your way", content = "Tell a friend.",
                        externalLinkUrl = "https://trusted-three.example/way", externalLinkLabel = "Read more"))),
                ),
            ),
        )
        // A browser is installed.
        installBrowser(RuntimeEnvironment.getApplication())
    }

    /**
     * intent defaults to null for screens opened plainly; passing a captured intent opens the
     * screen that a tap asked for.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = screens.open(type, intent)

    /**
     * Taps, then settles, so the started intent is recorded before the test pops it.
     */
    private fun tap(activity: Activity, text: String) {
        click(activity, text)
        idle()
    }

    @Test
    fun callAHelpLine() {
        val helpLines = open(HelpLinesActivity::class.java)
        tap(helpLines, "Legal aid")
        val call = shadowOf(helpLines).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:116006", call.dataString)
    }

    @Test
    fun aBookmarkedHelpLineComesFirstWhenTheFilterIsOn() {
        val helpLines = open(HelpLinesActivity::class.java)
        // index = 1 picks the second bookmark button, the one on Legal aid, which is second in the
        // sector's order.
        clickTagged(helpLines, "bookmarkButton", index = 1)
        idle()
        // The saved ids are strings: helpline 2 is stored as "2".
        assertEquals(setOf("2"), bookmarks.bookmarkedIdsFlow.value)
        // A lambda, so each call reads the screen again after a change; filtering keeps only the
        // two names, so only their order is compared.
        val names = { shownTexts(helpLines).filter { it == "Night line" || it == "Legal aid" } }
        // With the filter off, the helplines keep the sector's own order.
        assertEquals(listOf("Night line", "Legal aid"), names())

        // With the filter on, the bookmarked Legal aid moves ahead of Night line; "Show all" then
        // restores the sector's order.
        tap(helpLines, "Show bookmarks first")
        assertEquals(listOf("Legal aid", "Night line"), names())
        tap(helpLines, "Show all")
        assertEquals(listOf("Night line", "Legal aid"), names())
    }

    @Test
    fun openAWebLink() {
        val webLinks = open(WebLinksActivity::class.java)
        // The screen shows the selected sector's name from the session.
        assertTrue("Paris" in shownTexts(webLinks))
        tap(webLinks, "Rights")
        assertEquals("https://trusted-one.example/rights", shadowOf(webLinks).nextStartedActivity.dataString)
    }

    @Test
    fun openAQuestionsAndDiscussionLink() {
        val questions = open(QuestionsAndDiscussionActivity::class.java)
        tap(questions, "Forum")
        assertEquals("https://trusted-two.example/forum", shadowOf(questions).nextStartedActivity.dataString)
    }

    @Test
    fun openAnAdviceAndItsLink() {
        val advices = open(AdvicesActivity::class.java)
        tap(advices, "Going home safely")
        val details = shadowOf(advices).nextStartedActivity
        // !! fails the test if the tap started an intent with no component instead of the details
        // screen.
        assertEquals(AdviceDetailsActivity::class.java.name, details.component!!.className)

        // Opening with the captured intent passes on whatever extras identify the advice.
        val advice = open(AdviceDetailsActivity::class.java, details)
        // containsAll ignores order and any other text on the screen.
        assertTrue(shownTexts(advice).containsAll(listOf("Going home safely", "Plan your way", "Tell a friend.")))
        tap(advice, "Read more")
        assertEquals("https://trusted-three.example/way", shadowOf(advice).nextStartedActivity.dataString)
    }
}
