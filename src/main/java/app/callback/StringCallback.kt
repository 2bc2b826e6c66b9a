/*
 * The SuspendParamCall typed with String and Unit, adding no members.
 */
package app.callback

import app.usecase.SuspendParamCall

interface StringCallback : SuspendParamCall<String, Unit>
