/*
 * Routes a visit or stay button through runAction, so the branch below runs only once the user is
 * signed in.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * A stay opens the stay request dialog; any other property asks for a visit. Both need sign-in.
 */
internal fun visit(
    stayRequest: MutableState<Property?>,
    api: AgencyApi,
    scope: CoroutineScope,
    pendingAction: MutableState<(suspend () -> Unit)?>,
    authDialog: MutableState<Boolean>,
    dialog: MutableState<String>,
    property: Property,
) = runAction(api, scope, pendingAction, authDialog) {
    // "stay" is compared exactly. Any other transaction value, including one with different letter
    // case, takes the visit branch.
    if (property.transaction == "stay") {
        // The stay path sends nothing to the server here. It only sets the property whose request
        // dialog should open.
        stayRequest.value = property
    } else {
        api.requestVisit(property)
        // This line is set only after requestVisit returns without throwing.
        dialog.value = "Demande de visite enregistrée · à confirmer avec l’agence. Aucun rendez-vous n’est encore fixé."
    }
}
