/*
 * A sealed family of domain exceptions. Each subclass passes a fixed message to Exception.
 * InvalidLocationForSector, UnknownEmail and AlertNotFound build their message from constructor
 * arguments. Because the base class is sealed, a when over these errors can be exhaustive. Because
 * each subclass is a class rather than an object, every throw creates a new instance.
 */
package fr.sytabex.app_elles.domain.errors

/**
 * The message is the only state held by the base class; subclasses add no fields of their own.
 */
sealed class AppEllesDomainErrors(message: String): Exception(message) {

    class PermissionLocationNotGranted: AppEllesDomainErrors(
        message = "Location access permissions not granted."
    )

    class LocationUnavailable: AppEllesDomainErrors(
        message = "Cannot retrieve user's location."
    )

    /**
     * The validation errors from here to InvalidPassword keep no copy of the rejected value, so a
     * caller that needs it must hold on to it separately.
     */
    class InvalidEmail: AppEllesDomainErrors(
        message = "The provided email is invalid"
    )

    class InvalidDisplayName: AppEllesDomainErrors(
        message = "The provided display name is invalid"
    )

    class InvalidSmsNumber: AppEllesDomainErrors(
        message = "The provided SMS number is invalid."
    )

    class InvalidPhoto: AppEllesDomainErrors(
        message = "The provided photo is invalid"
    )

    class InvalidPassword : AppEllesDomainErrors(
        message = "The provided password is invalid"
    )

    /**
     * These three web service errors let callers tell an error response, a maintenance state and
     * an unreachable server apart.
     */
    class WebServiceError : AppEllesDomainErrors(
        message = "Web Service returned an error"
    )

    class WebServiceMaintenance : AppEllesDomainErrors(
        message = "Web Service temporarily unavailable"
    )

    class WebServiceUnreachable : AppEllesDomainErrors(
        message = "Web Service unreachable"
    )

    class InvalidParameters : AppEllesDomainErrors(
        message = "The provided parameters are either null or invalid"
    )

    class InvalidCredentials : AppEllesDomainErrors(
        message = "The provided credentials are invalid."
    )

    class InvalidVeldaLiaId : AppEllesDomainErrors(
        message = "Cannot find a user with the provided VeldaLia Id"
    )

    class InvalidRelationshipStatus : AppEllesDomainErrors(
        message = "The provided angel relationship status is invalid"
    )

    /**
     * The coordinates appear only in the message text, joined with a dash; for example, latitude
     * 48.8 and longitude 2.3 give "48.8 - 2.3". Neither value is kept as a property.
     */
    class InvalidLocationForSector(latitude: Double, longitude: Double) : AppEllesDomainErrors(
        message = "No sector exists for the provided location: $latitude - $longitude"
    )

    class InvalidAppTarget : AppEllesDomainErrors(
        message = "The current app target does not include this feature"
    )

    class AccountAlreadyExistsInOtherOrganisation : AppEllesDomainErrors(
        message = "This account already exists in other organisation."
    )

    class EmailAlreadyExists : AppEllesDomainErrors(
        message = "The provided email is already used."
    )

    /**
     * The email is written into the message as given, and no property holds it.
     */
    class UnknownEmail(userEmail: String) : AppEllesDomainErrors(
        message = "No user with email: $userEmail found."
    )

    class DaltaVoAlreadyExists : AppEllesDomainErrors(
        message = "This angel relationship already exists."
    )

    /**
     * The errors from here to NoUserSectorId describe lookups of previously saved values that
     * found nothing.
     */
    class NoApiTokenSaved : AppEllesDomainErrors(
        message = "Cannot find the API token"
    )

    class NoApiRefreshTokenSaved : AppEllesDomainErrors(
        message = "Cannot find the API refresh token"
    )

    class NoUserDataSaved : AppEllesDomainErrors(
        message = "Cannot find previously saved user data"
    )

    class NoUserSectorSaved : AppEllesDomainErrors(
        message = "Cannot find previously saved sector data"
    )

    class NoUserSectorId : AppEllesDomainErrors(
        message = "Cannot find previously saved user's sector id"
    )

    class AlertCouldNotBeStarted : AppEllesDomainErrors(
        message = "The VeldaLia SDK could not start the alert"
    )

    /**
     * The alert id appears only in the message; for example, 42 gives "Alert not found for alert
     * id: 42".
     */
    class AlertNotFound(alertId: Long) : AppEllesDomainErrors(
        message = "Alert not found for alert id: $alertId"
    )

    class AlertDataExportNotAllowed : AppEllesDomainErrors(
        message = "The user is not allowed to export alert data. Check role"
    )

    /**
     * The message text states a limit of three. This class checks no count itself.
     */
    class MaxProtectedUsersReached : AppEllesDomainErrors(
        message = "The angel already has three protected users."
    )

    class MaxAngelsReached : AppEllesDomainErrors(
        message = "The protected user already has three angels."
    )

    /**
     * The last four errors describe VeldaLia SDK states: already activating, timed out, or missing
     * login or password settings.
     */
    class VeldaLiaAlreadyActivating : AppEllesDomainErrors(
        message = "VeldaLia SDK is already activating."
    )

    class VeldaLiaTimeout : AppEllesDomainErrors(
        message = "VeldaLia SDK took too much time to answer."
    )

    class VeldaLiaLoginNotSet : AppEllesDomainErrors(
        message = "VeldaLia login is not set."
    )

    class VeldaLiaPasswordNotSet : AppEllesDomainErrors(
        message = "VeldaLia password is not set."
    )
}
