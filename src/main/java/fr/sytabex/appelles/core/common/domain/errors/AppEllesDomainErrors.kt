/*
 * Defines the domain failures as subclasses of one open exception type, so callers can catch
 * AppEllesDomainErrors broadly or a single nested class by type. Most nested classes fix their own
 * message text, while a few take an identifier or an email and use that value itself as the
 * message. No nested class adds fields or behaviour: the class tells which failure happened, and
 * the message is only for reading.
 */
package fr.sytabex.appelles.core.common.domain.errors

/**
 * The message is passed straight to Exception, so it is what getMessage returns for every
 * subclass.
 */
open class AppEllesDomainErrors(message: String) : Exception(message) {

    // The message is required, so building this error always fails with a NullPointerException.
    class UnavailableFeature protected constructor() : AppEllesDomainErrors(null!!)

    class InvalidAppTarget
        : AppEllesDomainErrors("The current app target does not include this feature")

    class InvalidEmail
        : AppEllesDomainErrors("The provided email is invalid")

    class InvalidPhoto
        : AppEllesDomainErrors("The provided photo is invalid")

    class InvalidSmsNumber
        : AppEllesDomainErrors("The provided SMS number is invalid.")

    /**
     * The message is the raw advice id, not a sentence, so any code that shows the message shows
     * only that id.
     */
    class InvalidAdviceId(adviceHexadecimalId: String)
        : AppEllesDomainErrors(adviceHexadecimalId)

    class InvalidParameters()
        : AppEllesDomainErrors("The provided parameters are either null or invalid")

    /**
     * As with InvalidAdviceId, the message is only the given hexagon id.
     */
    class InvalidLocationForSector(hexagonId: String)
        : AppEllesDomainErrors(hexagonId)

    class CannotCreateRelationshipWithSelf()
        : AppEllesDomainErrors("Cannot create a relationship with self.")

    class EmailAlreadyExists
        : AppEllesDomainErrors("The provided email is already used.")

    class InvalidCredentials
        : AppEllesDomainErrors("The provided credentials are invalid.")

    class AccountNotConfirmed
        : AppEllesDomainErrors("This account is not confirmed.")

    class AccountAlreadyExistsInOtherOrganisation
        : AppEllesDomainErrors("This account already exists in other organisation.")

    class InvalidOldPassword
        : AppEllesDomainErrors("The provided old password is invalid")

    class InvalidVeldaLiaId
        : AppEllesDomainErrors("Cannot find a user with the provided VeldaLia Id")

    class DaltaVoAlreadyExists
        : AppEllesDomainErrors("This angel relationship already exists.")

    class InvalidRelationshipStatus
        : AppEllesDomainErrors("The provided angel relationship status is invalid")

    /**
     * The count of three exists only in this text, and nothing in this class enforces it. This
     * class reports the limit for the protected user, while CannotInviteMoreProtector reports it
     * for the local user.
     */
    class MaxAngelsReached
        : AppEllesDomainErrors("The protected user already has three angels.")

    /**
     * This is the angel-side counterpart of MaxAngelsReached, and
     * MaxProtectedUsersReachedForRemoteUser reports the same limit for the remote user.
     */
    class MaxProtectedUsersReached
        : AppEllesDomainErrors("The angel already has three protected users.")

    class CannotInviteMoreProtector
        : AppEllesDomainErrors("The local user already has three angels.")

    class MaxProtectedUsersReachedForRemoteUser
        : AppEllesDomainErrors("The remote user already has three protected users.")

    /**
     * The message is the email address itself, so logging the message records that address.
     */
    class UnknownEmail(email: String)
        : AppEllesDomainErrors(email)

    /**
     * The four WebService classes separate an unreachable service, a returned error, maintenance
     * and a failed parse, so callers can choose a reaction by type.
     */
    class WebServiceUnreachable
        : AppEllesDomainErrors("Web Service unreachable")

    class WebServiceError
        : AppEllesDomainErrors("Web Service returned an error")

    class WebServiceMaintenance
        : AppEllesDomainErrors("Web Service temporarily unavailable")

    class WebServiceDataConversionError
        : AppEllesDomainErrors("Parsing received data from Web Service failed")

    class AlertNotFound(alertId: String) : AppEllesDomainErrors(alertId)

    class AlertDataExportNotAllowed :
        AppEllesDomainErrors("The user is not allowed to export alert data. Check role")

    /**
     * This class covers a missing sector id, while NoUserSectorSaved covers missing saved sector
     * data.
     */
    class NoUserSectorId :
        AppEllesDomainErrors("Cannot find previously saved user's sector id")

    class NoEmailClientApp :
        AppEllesDomainErrors("Cannot find an app to send email on this device")

    class AlertCouldNotBeStarted :
            AppEllesDomainErrors("The VeldaLia SDK could not start the alert")

    /**
     * This class covers alert permissions as a whole, while PermissionBluetoothNotGranted and
     * PermissionLocationNotGranted each name a single kind.
     */
    class AlertPermissionsNotGranted :
            AppEllesDomainErrors("The user has not granted the necessary permissions to start an alert")

    class PermissionBluetoothNotGranted :
        AppEllesDomainErrors("Bluetooth permissions not granted.")

    class PermissionLocationNotGranted :
        AppEllesDomainErrors("Location access permissions not granted.")

    /**
     * Failed, unavailable, denied, already activated and already deactivated are separate classes,
     * so each biometric outcome can be caught on its own.
     */
    class BiometricAuthenticationFailed :
        AppEllesDomainErrors("Biometric authentication failed.")

    class BiometricAuthenticationNotAvailable :
        AppEllesDomainErrors("Biometric authentication is not available on this device.")

    class BiometricAuthenticationActivationDenied :
        AppEllesDomainErrors("Biometric authentication is denied by the user.")

    class BiometricAuthenticationAlreadyActivated :
        AppEllesDomainErrors("Biometric authentication was already activated by the user.")

    class BiometricAuthenticationAlreadyDeactivated :
        AppEllesDomainErrors("Biometric authentication was already deactivated by the user.")

    class LocationUnavailable :
        AppEllesDomainErrors("Cannot retrieve user's location.")

    class VeldaLiaAlreadyActivating :
        AppEllesDomainErrors("VeldaLia SDK is already activating.")

    class VeldaLiaTimeout : AppEllesDomainErrors("VeldaLia SDK took too much time to answer.")

    /**
     * Unlike VeldaLiaCredentialsNotSet, credentials exist but the token is stale, so only a fresh
     * login and password recover it.
     */
    class VeldaLiaTokenInvalid : AppEllesDomainErrors("VeldaLia token needs to be updated with a new connection with login and password.")

    class VeldaLiaCredentialsNotSet : AppEllesDomainErrors("VeldaLia credentials not set. Needs a previous valid connection or a login and a password.")

    class NoUserSectorSaved : AppEllesDomainErrors("Cannot find previously saved sector data")

    /**
     * NoUserDataSaved covers a missing user record, while NoUserDisplayNameSaved covers only a
     * missing display name.
     */
    class NoUserDataSaved : AppEllesDomainErrors("Cannot find previously saved user data")

    class NoUserDisplayNameSaved : AppEllesDomainErrors("Cannot find previously saved user display name")
}
