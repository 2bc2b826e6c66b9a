package fr.sytabex.sectorresources.ui.helplines

import app.navigation.EmergencyCaller
import app.resources.bookmarks.HelplineResource

internal class HelplineClickAction(
    private val activity: HelpLinesActivity,
    private val resource: HelplineResource,
): (HelplineResource) -> Unit {
    // Calls the helpline captured at creation; the clicked item itself is not used.
    override fun invoke(it: HelplineResource) {
        val contactNumber = resource.resource
        // Tracked before dialing, so the event is recorded even if the call fails to start.
        activity.analyticsService.trackSectorContactCalled(contactNumber.id)
        EmergencyCaller.call(activity, contactNumber.phoneNumber)
    }
}
