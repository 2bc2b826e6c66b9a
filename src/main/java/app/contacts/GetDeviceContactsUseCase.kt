/*
 * Contract for reading device contacts: it takes no parameter and returns a Result of LocalContact
 * entries.
 */
package app.contacts

import app.usecase.SuspendCall
import app.resources.bookmarks.LocalContact

public interface GetDeviceContactsUseCase : SuspendCall<Result<List<LocalContact>>, Unit>
