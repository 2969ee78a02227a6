/*
 * Wraps a favorite request for one property as a no-argument callback that can be used directly as
 * a click handler; invoking it runs runAction with the shared auth and pending-action state.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class FavoriteAction(
    private val property: Property,
    private val api: AgencyApi,
    private val scope: CoroutineScope,
    private val pendingAction: MutableState<(suspend () -> Unit)?>,
    private val authDialog: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        favorite(api, scope, pendingAction, authDialog, property)
    }
}

/**
 * Passes a suspend lambda calling api.favorite to runAction, with the state holders passed through
 * unchanged.
 */
internal fun favorite(
    api: AgencyApi,
    scope: CoroutineScope,
    pendingAction: MutableState<(suspend () -> Unit)?>,
    authDialog: MutableState<Boolean>,
    property: Property,
) = runAction(api, scope, pendingAction, authDialog) { api.favorite(property) }
