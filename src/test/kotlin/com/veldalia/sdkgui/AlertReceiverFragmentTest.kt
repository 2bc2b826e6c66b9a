/*
 * Hosts AlertReceiverFragment for alert id 4242 in a plain AppCompatActivity driven by
 * Robolectric. It then checks the view tree the fragment inflates: the player is visible, page 0
 * of the pager is titled as the map tab, and a resumed AlertReceiverMapFragment is the only child
 * fragment. The activity is built, themed, started and resumed before the fragment is added, and
 * it is torn down at the end.
 */
package com.veldalia.sdkgui

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.veldalia.sdkgui.alertreceiver.fragment.AlertReceiverFragment
import com.veldalia.sdkgui.alertreceiver.fragment.AlertReceiverMapFragment
import com.veldalia.sdkgui.alertreceiver.other.AlertPlayerView
import com.veldalia.sdkgui.common.NonSwipeableViewPager
import com.veldalia.utils.VeldaLiaAppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The SDK's alert-receiver screen as AlertReceiverActivity shows it: the fragment in a container, its player and map tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertReceiverFragmentTest {

    @Test
    fun theReceiverShowsItsPlayerAndTheMapTabOfTheAlert() {
        // The SDK's shared context is set before anything in the fragment can reach for it.
        VeldaLiaAppContext.setContext(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        // The theme must be set before create(), because AppCompatActivity refuses to create with
        // a theme that is not an AppCompat one.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        controller.create().start().resume().visible()
        // A generated id gives the transaction a container to add into, since a plain FrameLayout
        // has none.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        val fragment = AlertReceiverFragment.newInstance(4242L)
        // commitNow attaches and inflates the fragment at once, so requireView() works afterwards.
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment, null).commitNow()
        // Running the main looper drains posted work, such as the child fragment transaction that
        // adds the map page.
        shadowOf(Looper.getMainLooper()).idle()

        val view = fragment.requireView()
        // The !! makes the test fail with a clear NPE if the layout lacks the player id.
        assertEquals(View.VISIBLE, view.findViewById<AlertPlayerView>(R.id.alert_receiver_player)!!.visibility)
        val pager = view.findViewById<NonSwipeableViewPager>(R.id.alert_receiver_viewpager)!!
        assertEquals(activity.getString(R.string.alertMapTabTitle), pager.adapter!!.getPageTitle(0))
        // single() requires the map page to be the only child fragment, and the cast fails if it
        // is another type.
        val map = fragment.childFragmentManager.fragments.single() as AlertReceiverMapFragment
        assertTrue(map.isResumed)
        // an alert with no known position says so on its map
        assertEquals(View.VISIBLE, map.requireView().findViewById<View>(R.id.alert_receiver_no_location)!!.visibility)
        // Driving the activity to destroy ends the fragment's lifecycle inside the test.
        controller.pause().stop().destroy()
    }
}
