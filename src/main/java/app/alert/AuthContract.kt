/*
 * Declares a suspending call that takes nullable login and password credentials.
 */
package app.alert

import app.usecase.SuspendParamCall

interface AuthContract : SuspendParamCall<Unit, AuthContract.Params> {
    data class Params(val login: String?, val password: String?)
}
