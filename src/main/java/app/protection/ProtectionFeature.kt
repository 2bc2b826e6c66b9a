/*
 * Names four protection features as a fixed set of enum constants.
 */
package app.protection

enum class ProtectionFeature {
    CONTACT_PICKER,
    LISTS,
    PROTECTION_OFFER,
    PROTECTOR_INVITATION
}
