/*
 * Turns an SDK alert summary into the app's alert item, picking the user's name and photo from the
 * saved user. The saved user is used when the alert is the user's own; otherwise the first
 * matching person in the saved user's angel relationships is used. The result fails only when no
 * user is saved. An unknown user still succeeds, with an empty name and no photo.
 */
package app.alertstate

import app.alert3.AlertType
import app.resources.bookmarks.AlertItemSummary
import app.storage.UsersRepository
import com.veldalia.warymexternlib.AlertSummary
import java.util.Date

/**
 * Turns an SDK alert summary into the app's summary, naming the alert's user from the saved user
 * (own alert) or from the saved user's angel relationships.
 */
class AlertUserProvider(private val usersRepository: UsersRepository) {

    /**
     * Suspends while the repository loads the saved user. Every path after the null check returns
     * a success.
     */
    suspend fun onAlertSummaryReceived(alertSummary: AlertSummary): Result<AlertItemSummary> {
        val savedUser = usersRepository.getSavedUser()
            ?: return Result.failure(IllegalStateException("No saved user"))
        // The owner check compares ids only, so isOwner and the owner's name and photo always go
        // together.
        val isOwner = savedUser.veldaliaId == alertSummary.userId
        // Null relationships count as none, so any other user then falls through to the empty
        // name.
        val relationships = savedUser.angelRelationships.orEmpty()
        // Angels come before protected users, and firstOrNull takes the first id match. Example:
        // one relationship with angel id 7 and protected user id 9 gives [(7, angel), (9,
        // protected)], so user 9 resolves to the protected user's name and photo.
        val other = relationships.map { it.angel.veldaliaId to (it.angel.displayName to it.angel.photo) } +
            relationships.map { it.protectedUser.veldaliaId to (it.protectedUser.displayName to it.protectedUser.photo) }
        val (name, photo) = if (isOwner) {
            (savedUser.displayName ?: "") to savedUser.photo
        } else {
            // No match gives an empty name and a null photo, so userPhotoUrl becomes null below.
            other.firstOrNull { it.first == alertSummary.userId }?.second ?: ("" to null)
        }
        // Date(long) reads startDateTime as milliseconds since the epoch. canDownload is true
        // exactly when the alert is no longer ongoing.
        return Result.success(
            AlertItemSummary(
                alertId = alertSummary.alertId,
                userName = name,
                userPhotoUrl = photo?.contentUrl,
                date = Date(alertSummary.startDateTime),
                qualification = AlertType.fromCode(alertSummary.qualificationId),
                isOngoing = alertSummary.isOngoing,
                isOwner = isOwner,
                canDownload = !alertSummary.isOngoing,
                numberOfUsersListening = alertSummary.responderNumber
            )
        )
    }
}
