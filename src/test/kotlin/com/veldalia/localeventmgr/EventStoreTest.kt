/*
 * Writes rows straight into the database singleton and reads them back through LocalEventHandler,
 * LocalEventManager and LocalDBHandler, checking that fields, filters and flags survive the round
 * trip. The app context must be set before the event handler registers, and the database is
 * emptied because the singleton keeps rows from earlier tests. event() derives the date and
 * parameters from the id, so each expected value traces back to it.
 */
package com.veldalia.localeventmgr

import com.veldalia.database.VeldaLiaDatabase
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.localdbmgr.dbObjects.GeographicAreaPoint
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.utils.VeldaLiaAppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The SDK's event store: events and SDS written to the SQLite database and read back through the
 * SDK's own handlers.
 */
@RunWith(RobolectricTestRunner::class)
class EventStoreTest {

    private lateinit var database: VeldaLiaDatabase
    private lateinit var events: LocalEventHandler

    @Before
    fun openStore() {
        VeldaLiaAppContext.setContext(RuntimeEnvironment.getApplication())
        events = LocalEventHandler().apply { registerHandler() } // opens the database
        database = VeldaLiaDatabase.getInstance()
        database.deleteAll()
    }

    /**
     * Id 7 gives eventDateTime 1007 and parameters {"surveyEventId":7}, read back as surveyId 7.
     * An alertId of 0 leaves the relative event fields unset.
     */
    private fun event(id: Long, type: Event.EventType, validity: Long = 0, alertId: Long = 0) = Event().apply {
        eventId = id
        this.type = type
        eventDateTime = 1_000 + id
        validityDateTime = validity
        userId = 101
        parameters = """{"surveyEventId":$id}"""
        if (alertId != 0L) {
            relativeEventType = Event.RelativeEventType.ALERT_RELATIVE_EVENT
            relativeEventId = alertId
        }
    }

    @Test
    fun eventsAreStoredAndReadBackByIdAndType() {
        database.insert(event(7, Event.EventType.ALERT_ONGOING, alertId = 42))
        database.insert(event(8, Event.EventType.ALERT_STOPPED, alertId = 42))
        // Event 9 shares type ALERT_ONGOING with event 7 but has no alert link, so the type filter
        // below must return it regardless.
        database.insert(event(9, Event.EventType.ALERT_ONGOING))

        val read = events.getEvent(7)!!
        assertEquals(Event.EventType.ALERT_ONGOING, read.type)
        assertEquals(1_007L, read.eventDateTime)
        assertEquals(101, read.userId)
        assertEquals(42L, read.relativeEventId)
        assertEquals(7L, read.surveyId)
        assertEquals(listOf(7L, 9L), events.getEvents(Event.EventType.ALERT_ONGOING).map { it.eventId }.sorted())
        // Here 9 is both the highest and the last inserted id.
        assertEquals(9L, database.getLastEventId())

        events.deleteEvent(8, 0, false)
        assertNull(events.getEvent(8))
    }

    @Test
    fun purgeDeletesOnlyEventsWhoseValidityHasPassed() {
        val now = System.currentTimeMillis()
        // One validity lies a minute in the past, one a minute ahead, and one is 0. Only the first
        // is purged, so the purge keeps a validity of 0.
        database.insert(event(1, Event.EventType.SDS, validity = now - 60_000))
        database.insert(event(2, Event.EventType.SDS, validity = now + 60_000))
        database.insert(event(3, Event.EventType.SDS, validity = 0))

        LocalEventManager.get().purgeNoMoreValidEvents()

        assertEquals(listOf(2L, 3L), events.getEvents(Event.EventType.SDS).map { it.eventId }.sorted())
    }

    @Test
    fun alertMessagesAreReadBackUnreadUntilMarkedRead() {
        listOf(11L, 12L).forEach { id ->
            database.insert(SDS().apply {
                eventId = id
                // The date equals the id, so message 12 is the newer one and is expected first
                // below.
                eventDateTime = id
                relativeEventType = Event.RelativeEventType.ALERT_RELATIVE_EVENT
                relativeEventId = 42
                message = "message $id"
            })
        }
        val manager = LocalEventManager.get()
        assertEquals(listOf("message 12", "message 11"), manager.getSdsFromSosAlertId(42).map { it.message })
        // Before marking, getSDSList with these arguments returns both messages and afterwards
        // none. getSdsFromSosAlertId still returns both, so marking keeps the rows.
        assertEquals(2, database.getSDSList(Event.RelativeEventType.ALERT_RELATIVE_EVENT, 42, 0L).size)

        manager.markAlertMessagesRead(42)

        assertEquals(0, database.getSDSList(Event.RelativeEventType.ALERT_RELATIVE_EVENT, 42, 0L).size)
        assertEquals(2, manager.getSdsFromSosAlertId(42).size)
    }

    @Test
    fun areaPointsAreStoredWithTheirAreaAndKeepTheirNumbers() {
        database.insert(GeographicArea().apply {
            id = 5
            displayName = "Campus"
            // The points are attached to the area before the single insert, which stores them with
            // it.
            geographicAreaPoints.addAll(listOf(0 to 45.5, 1 to 45.6).map { (n, lat) ->
                GeographicAreaPoint().apply { pointNumber = n; latitude = lat; longitude = 4.8 }
            })
        })

        val area = LocalDBHandler().getGeographicArea(5, 0)!!
        assertEquals("Campus", area.displayName)
        // Compared sorted, so no read-back order of the points is assumed.
        assertEquals(listOf(0, 1), area.geographicAreaPoints.map { it.pointNumber }.sorted())
        assertEquals(listOf(45.5, 45.6), area.getGeographicLocationList().map { it.latitude }.sorted())
    }
}
