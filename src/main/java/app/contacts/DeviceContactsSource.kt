/*
 * Reads e-mail rows from the device contacts provider and builds a deduplicated list of
 * LocalContact. execute runs one query sorted by display name and walks the cursor once. It strips
 * spaces from each address and keeps only addresses that match the platform e-mail pattern and
 * have not been seen yet, so the first row in name order wins. A null cursor gives a failed
 * Result. Otherwise the cursor is closed and a copy of the list is returned.
 */
package app.contacts

import android.app.Application
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.util.Patterns
import app.resources.bookmarks.LocalContact

class DeviceContactsSource(context: Application) : GetDeviceContactsUseCase {

    private val context: Context = context

    override fun execute(params: Unit?): Result<List<LocalContact>> {
        // Phone and Email share the _ID and PHOTO_URI column names, so the Email indexes read below
        // resolve against this projection; the contact's name is Phone's DISPLAY_NAME (Email's own
        // DISPLAY_NAME is another column).
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI
        )
        // The query targets the Email data table, so each row is one e-mail entry. A contact with
        // several addresses yields several rows.
        val phones = CommonDataKinds.Email.CONTENT_URI
        val cursor = context.contentResolver.query(phones, projection, null, null,
            CommonDataKinds.Phone.DISPLAY_NAME + " ASC")

        return if (cursor != null) {
            val idColIdx: Int = cursor.getColumnIndex(CommonDataKinds.Email._ID)
            val nameColIdx: Int = cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME)
            val emailColIdx: Int = cursor.getColumnIndex(CommonDataKinds.Email.ADDRESS)
            val photoColIdx: Int = cursor.getColumnIndex(CommonDataKinds.Email.PHOTO_URI)

            // ensure we are not having duplicates
            val emails = arrayListOf<LocalContact>()
            val dedup = mutableSetOf<String>()
            if (cursor.moveToFirst()) {
                do {
                    val name = cursor.getString(nameColIdx)
                    val email = cursor.getString(emailColIdx)
                    // Rows without an address are skipped before the id and photo are read.
                    if (email != null) {
                        val id = cursor.getString(idColIdx)
                        val photo = cursor.getString(photoColIdx)
                        val cleanedEmail = email.replace(" ", "")
                        if (cleanedEmail.matches(Patterns.EMAIL_ADDRESS.toRegex()) && !dedup.contains(cleanedEmail)) {
                            dedup.add(cleanedEmail)
                            emails.add(LocalContact(id, name, cleanedEmail, photo))
                        }
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            Result.success(emails.toList())
        } else Result.failure(Exception("Device contacts could not be retrieved"))
    }
}
