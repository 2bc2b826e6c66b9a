/*
 * Checks the SMS sent to a sector's deaf emergency number. The sender is built as the app wires
 * it: a GuardedLocationSender over a LocationSmsSender, both given one sectors service. Each test
 * hands that sender a location update directly, with no location listener involved. The session's
 * sector is saved before the sectors service is created, and the SMS intent is read back from the
 * bare activity that SmsSender was given. The cases are a number with a location, a number without
 * one, and no number at all.
 */
package fr.sytabex.home.ui

import android.app.Activity
import android.content.Intent
import android.location.Location
import app.location.GuardedLocationSender
import app.location.LocationSmsSender
import app.sms.SmsSender
import app.testing.AppStartRunner
import app.testing.appGraph
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.resources.Sector
import location.UnimplementedLocationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The deaf-emergency SMS of the home screen, built as the activity graph's createSmsSender builds it. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class EmergencyDeafSmsTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = appGraph
    /**
     * A bare Activity taken through its lifecycle gives SmsSender a context to start from, so each
     * SMS intent can be popped from its shadow.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun emergencyDeafService(deafNumber: String?): GuardedLocationSender {
        // Only the two emergency numbers matter here, so helplines stay empty; the sector must be
        // saved before createSectorsService runs on the next line.
        graph.session.get().setSelectedSector(Sector(helplines = emptyList(), emergencyNumber = "112", emergencyNumberDeaf = deafNumber))
        val sectors = graph.createSectorsService()
        return GuardedLocationSender(LocationSmsSender(application.resources, SmsSender(activity), sectors), sectors, UnimplementedLocationListener())
    }

    @Test
    fun theSmsGoesToTheSectorsDeafNumberWithTheLocation() {
        val location = Location("fused").apply { latitude = 48.85; longitude = 2.35 }
        // getOrThrow turns a failed send into a failed test at once rather than into a missing
        // intent further down.
        emergencyDeafService("114").handleLocationUpdate(location).getOrThrow()

        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:114", sms.dataString)
        // The body puts longitude before latitude: latitude 48.85 and longitude 2.35 appear as
        // "longitude 2.35, latitude 48.85".
        assertTrue(sms.getStringExtra("sms_body")!!.contains("longitude 2.35, latitude 48.85"))
    }

    @Test
    fun withoutALocationTheSmsSaysItIsNotAvailable() {
        emergencyDeafService("114").handleLocationUpdate(null).getOrThrow()
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra("sms_body")!!.contains("location is not available"))
    }

    @Test
    fun aSectorWithoutDeafNumberSendsNothing() {
        val result = emergencyDeafService(null).handleLocationUpdate(null)
        // A null deaf number comes back as an InvalidSmsNumber failure inside the Result, not as a
        // thrown exception, and no intent is started.
        assertTrue(result.exceptionOrNull() is AppEllesDomainErrors.InvalidSmsNumber)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
