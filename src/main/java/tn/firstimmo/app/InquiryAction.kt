/*
 * Sends an inquiry about a property through perform. On success it clears the inquiry property and
 * sets a dialog message saying the request was saved to the account; on failure it changes
 * nothing.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableState

suspend fun inquiryAction(
    api: AgencyApi,
    property: Property,
    body: String,
    inquiry: MutableState<Property?>,
    dialog: MutableState<String>,
) {
    val ok = api.perform(sendInquiryAction(property, body))
    if (ok) {
        inquiry.value = null
        dialog.value =
            "Votre demande a été enregistrée dans votre compte. Les réponses du conseiller et l’envoi d’e-mails ne sont pas encore configurés."
    }
}
