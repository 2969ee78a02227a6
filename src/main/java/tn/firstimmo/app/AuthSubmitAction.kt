/*
 * Signs in or registers through perform, and only on success closes the auth dialog and runs the
 * action that was waiting for login, also through perform.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableState

suspend fun authSubmitAction(
    api: AgencyApi,
    name: String,
    email: String,
    password: String,
    register: Boolean,
    authDialog: MutableState<Boolean>,
    pendingAction: MutableState<(suspend () -> Unit)?>,
) {
    val ok = api.perform(authenticateAction(name, email, password, register))
    if (ok) {
        authDialog.value = false
        val action = pendingAction.value
        // Cleared before running, so the action is not left queued.
        pendingAction.value = null
        if (action != null) {
            api.perform(pendingActionRunner(action))
        }
    }
}
