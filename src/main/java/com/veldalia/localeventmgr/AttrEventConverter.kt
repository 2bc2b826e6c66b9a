/*
 * Turns a generic AttrEventV2 into a type-specific event class by switching on the integer code
 * from type() and passing the original event to the matching class constructor. The return type
 * stays AttrEventV2 either way, so callers reach type-specific accessors by checking the runtime
 * class.
 */
package com.veldalia.localeventmgr

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.events.ActionEvent
import com.veldalia.localeventmgr.events.CrisisInviteV2Event
import com.veldalia.localeventmgr.events.CrisisOngoingV2Event
import com.veldalia.localeventmgr.events.CrisisTerminatedV3Event
import com.veldalia.localeventmgr.events.EventFollowupEvent
import com.veldalia.localeventmgr.events.GuestsInvitedEvent
import com.veldalia.localeventmgr.events.IncidentCreatedEvent
import com.veldalia.localeventmgr.events.LogCollectionEvent
import com.veldalia.localeventmgr.events.PlanBeginEvent
import com.veldalia.localeventmgr.events.SOSRequestedEvent
import com.veldalia.localeventmgr.events.SosInviteEvent
import com.veldalia.localeventmgr.events.SosOngoingEvent
import com.veldalia.localeventmgr.events.SosStoppedEvent
import com.veldalia.localeventmgr.events.SosTerminatedV2Event
import com.veldalia.localeventmgr.events.SurveyAnswerEvent
import com.veldalia.localeventmgr.events.SurveyOngoingEvent
import com.veldalia.localeventmgr.events.SurveyTerminatedEvent
import com.veldalia.localeventmgr.events.VoiceMemoEvent

object AttrEventConverter {
    @JvmStatic
    fun convertToSpecificEvent(event: AttrEventV2): AttrEventV2 {
        // Each code appears once, so branch order does not matter; for example, type() returning 8
        // yields a SOSRequestedEvent built from event, while an unlisted code such as 9 falls to
        // else and returns the input reference itself.
        val specificEvent: AttrEventV2 = when (event.type()) {
            5 -> EventFollowupEvent(event)
            8 -> SOSRequestedEvent(event)
            10 -> SosOngoingEvent(event)
            15 -> SosInviteEvent(event)
            21 -> SosTerminatedV2Event(event)
            25 -> SosStoppedEvent(event)
            210 -> VoiceMemoEvent(event)
            65 -> LogCollectionEvent(event)
            81 -> CrisisOngoingV2Event(event)
            92 -> CrisisTerminatedV3Event(event)
            161 -> CrisisInviteV2Event(event)
            180 -> IncidentCreatedEvent(event)
            170 -> PlanBeginEvent(event)
            190 -> GuestsInvitedEvent(event)
            120 -> SurveyOngoingEvent(event)
            130 -> SurveyTerminatedEvent(event)
            140 -> SurveyAnswerEvent(event)
            100 -> ActionEvent(event)
            else -> event
        }
        // Never null; an unmapped event comes back as the identical object, so an identity check
        // tells whether a wrapper was made.
        return specificEvent
    }
}
