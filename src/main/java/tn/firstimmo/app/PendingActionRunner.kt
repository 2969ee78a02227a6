/*
 * Wraps a plain suspend action in an AgencyApi receiver lambda for perform.
 */
package tn.firstimmo.app

fun pendingActionRunner(action: suspend () -> Unit): suspend AgencyApi.() -> Unit = {
    action()
}
