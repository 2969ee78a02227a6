package tn.firstimmo.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the saved search whose encoded form is raw, once signed in.
 */
internal class DeleteSearchAction(
    private val api: AgencyApi,
    private val raw: String,
    private val scope: CoroutineScope,
    private val pendingAction: MutableState<(suspend () -> Unit)?>,
    private val authDialog: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        runAction(api, scope, pendingAction, authDialog) { api.deleteSearch(raw) }
    }
}
