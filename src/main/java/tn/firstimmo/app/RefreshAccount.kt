/*
 * Reloads the account through perform, so the reload shares that call's busy and session handling.
 */
package tn.firstimmo.app

suspend fun refreshAccount(api: AgencyApi) {
    api.perform { load() }
}
