/*
 * Gates an action behind sign-in and keeps it for later while the user is not yet authenticated.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Signed in, the action runs at once through perform; otherwise it waits in pendingAction and the
 * sign-in dialog opens (authSubmitAction runs it after sign-in).
 */
fun runAction(
    api: AgencyApi,
    scope: CoroutineScope,
    pendingAction: MutableState<(suspend () -> Unit)?>,
    authDialog: MutableState<Boolean>,
    action: suspend () -> Unit,
) {
    if (api.authenticated) {
        // The action is wrapped by pendingActionRunner, and perform then runs it in a new
        // coroutine.
        scope.launch { api.perform(pendingActionRunner(action)) }
    } else {
        // A newer call replaces any action already waiting, so only the last one is kept for after
        // sign-in.
        pendingAction.value = action
        authDialog.value = true
    }
}
