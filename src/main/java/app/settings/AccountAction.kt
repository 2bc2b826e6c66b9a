/*
 * Names two account-related choices: the account itself and changing the password.
 */
package app.settings

enum class AccountAction { ACCOUNT, CHANGE_PASSWORD }
