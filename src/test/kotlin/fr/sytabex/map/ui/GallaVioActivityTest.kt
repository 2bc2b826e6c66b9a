package fr.sytabex.map.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.net.Uri
import android.provider.ContactsContract
import androidx.appcompat.app.AlertDialog
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.appGraph
import app.testing.loggedInUser
import app.testing.waitFor
import com.google.android.gms.maps.MapView
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.layOut
import fr.sytabex.app_elles.ui.nodes
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.app_elles.ui.typeText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import gallavio.PoiClusterItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The POI map as the app graph opens it. Play services is not here: the map library's view is shown and asked for its
 * map, which never comes, so the test does the two things the map would: the search over the area the camera settles
 * on (updateSearchArea) and the taps on a cluster and a marker (the cluster manager's clicks). Then the sheet's
 * bookmark and the bookmarked-places and "all" cards' filters.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class GallaVioActivityTest {
    private val application = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    /** The map-ready callbacks the map view holds until its map is made. */
    private fun pendingMapCallbacks(view: MapView): List<*> {
        val helper = MapView::class.java.declaredFields.single { !it.type.isPrimitive && it.type.name.startsWith("com.google.android.gms.maps.") }
            .apply { isAccessible = true }.get(view)
        return helper.javaClass.declaredFields.single { it.type == List::class.java }.apply { isAccessible = true }.get(helper) as List<*>
    }

    private fun markers(map: GallaVioActivity) = map.viewModel.displayedPois.value.orEmpty().map { it.poi.id }.toSet()

    private fun tap(map: GallaVioActivity, text: String): Intent {
        click(map, text)
        idle()
        return shadowOf(map).nextStartedActivity
    }

    /** Taps a link that is not on the trusted list, and confirms. */
    private fun tapLink(map: GallaVioActivity, text: String): Intent {
        click(map, text)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return shadowOf(map).nextStartedActivity
    }

    @Test
    fun searchThePlacesOfAType_openOne_andUseItsSheet() {
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser)
        appGraph.loggedInUser("lea@example.org")
        val map = screens.open(GallaVioActivity::class.java)
        assertTrue(map.mapView.isAttachedToWindow)
        assertTrue(map in pendingMapCallbacks(map.mapView))
        waitFor(::idle) { "Health" in shownTexts(map) }
        assertEquals(listOf("Police", "Health", "Association"), map.viewModel.poiTypes.value!!.map { it.name })
        // No location permission: the search area waits for the map ("search this area").
        waitFor(::idle) { map.viewModel.loadingState.value }

        map.onSearchFormChange(map.viewModel.searchFormState.value.copy(location = Location("map").apply { latitude = 48.86; longitude = 2.36 }, radius = 10000))
        waitFor(::idle) { markers(map).size == 3 }
        assertEquals(false, map.viewModel.loadingState.value)
        click(map, "Health")
        waitFor(::idle) { markers(map) == setOf("poi-paris-hopital", "poi-paris-maison-femmes") }

        map.viewModel.updateClusterItems(listOf("poi-paris-hopital", "poi-paris-maison-femmes"))
        map.onClusterItemClick(PoiClusterItem(48.8737, 2.3687, "Hôpital Saint-Louis", "poi-paris-hopital", false))
        waitFor(::idle) { "Emergency room" in shownTexts(map) }
        assertEquals("tel:0100000002", tap(map, "Call Hôpital Saint-Louis").dataString)
        assertEquals("geo:48.8737,2.3687?q=48.8737,2.3687", tap(map, "Directions to Hôpital Saint-Louis").dataString)
        val contact = tap(map, "Add to contacts")
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.action)
        assertEquals("Hôpital Saint-Louis", contact.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("https://help.example/hospital", tapLink(map, "https://help.example/hospital").dataString)
        assertEquals("https://help.example/hospital-appointment", tapLink(map, "https://help.example/hospital-appointment").dataString)

        // The sheet's bookmark, then the sheet closes.
        val viewModel = map.viewModel
        click(map, "Bookmark")
        waitFor(::idle) { viewModel.selectedPoiState.value!!.isBookmarked }
        assertTrue(viewModel.selectedPois.value!!.first { it.poi.id == "poi-paris-hopital" }.isBookmarked)
        click(map, "close icon")
        // The sheet shows the cluster's list again (laid out again, as a drawn frame would), then closes.
        waitFor({ layOut(map); idle() }) { viewModel.selectedPoiState.value == null && "2 places" in shownTexts(map) }
        click(map, "close icon")
        waitFor(::idle) { viewModel.selectedPois.value == null }
        // The bookmarked-places card, then the "all" card.
        click(map, "Bookmarked")
        waitFor(::idle) { markers(map) == setOf("poi-paris-hopital") }
        click(map, "All")
        waitFor(::idle) { markers(map).size == 3 }
    }

    @Test
    fun searchAPlaceByName() {
        appGraph.loggedInUser("lea@example.org")
        val map = screens.open(GallaVioActivity::class.java)
        map.onSearchFormChange(map.viewModel.searchFormState.value.copy(location = Location("map").apply { latitude = 48.86; longitude = 2.36 }, radius = 10000))
        waitFor(::idle) { markers(map).size == 3 }

        // The name typed in the search bar, then the keyboard's Done.
        typeText(map, "Search for a place", "commissariat")
        nodes(map).first { it.config.getOrNull(SemanticsActions.OnImeAction) != null }.config[SemanticsActions.OnImeAction].action!!.invoke()
        waitFor(::idle) { markers(map) == setOf("poi-paris-commissariat") }
    }
}
