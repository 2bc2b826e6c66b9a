/*
 * Opens the insert-or-edit contact screen prefilled with a POI's details. Each detail is added
 * only when it is non-null and not blank, so the user sees only real values.
 */
package fr.sytabex.map.ui

import android.content.Intent
import android.provider.ContactsContract
import fr.sytabex.appelles.core.model.resources.Poi

internal class PoiShareClickHandler(private val activity: GallaVioActivity) {
    operator fun invoke(poi: Poi) {
        // Tracked before the intent is built, so the event is logged even if the user then backs
        // out.
        activity.analyticsService.trackPoiAddToContactClicked(poi.id)
        val intent = Intent(Intent.ACTION_INSERT_OR_EDIT).apply {
            // The contact item type makes the system offer either a new contact or an existing one
            // to edit.
            type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
            poi.name?.let { poiName ->
                if (poiName.isNotBlank()) {
                    // The POI name fills both the contact name and the company field.
                    putExtra(ContactsContract.Intents.Insert.NAME, poiName)
                    putExtra(ContactsContract.Intents.Insert.COMPANY, poiName)
                }
            }
            poi.description?.let { description ->
                if (description.isNotBlank()) {
                    putExtra(
                        ContactsContract.Intents.Insert.NOTES,
                        description
                    )
                }
            }
            poi.phone?.let { phone ->
                if (phone.isNotBlank()) {
                    putExtra(ContactsContract.Intents.Insert.PHONE, phone)
                }
            }
            poi.email?.let { email ->
                if (email.isNotBlank()) {
                    putExtra(ContactsContract.Intents.Insert.EMAIL, email)
                }
            }
            poi.address?.let { address ->
                if (address.isNotBlank()) {
                    putExtra(ContactsContract.Intents.Insert.POSTAL, address)
                }
            }
        }
        // If every field is blank, the screen opens with an empty contact.
        activity.startActivity(intent)
    }
}
