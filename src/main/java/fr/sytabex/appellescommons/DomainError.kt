/*
 * Base exception with a message, plus three subclasses that each fix their own message for invalid
 * input.
 */
package fr.sytabex.appellescommons

public open class DomainError(message: String) : Exception(message) {
    public class InvalidDisplayName : DomainError("The provided display name is invalid")
    public class InvalidPassword : DomainError("The provided password is invalid")
    public class InvalidParameters :
        DomainError("The provided parameters are either null or invalid")
}
