/*
 * Saves the search to the account and reports the result through the shared dialog text.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableState

/**
 * Runs behind runAction, which performs it; the message is shown only when saveSearch succeeds.
 */
suspend fun saveSearchAction(api: AgencyApi, search: SavedSearch, dialog: MutableState<String>) {
    api.saveSearch(search)
    // This line is reached only if saveSearch returns without throwing.
    dialog.value = "Recherche enregistrée dans votre compte. Les notifications ne sont pas encore configurées."
}
