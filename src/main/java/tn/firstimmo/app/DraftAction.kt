package tn.firstimmo.app

import androidx.compose.runtime.MutableState

/**
 * Saves the draft and keeps the id the server gave it, so the next save updates the same draft.
 */
fun draftAction(draft: MutableState<ListingDraft>, draftId: MutableState<String?>): suspend AgencyApi.() -> Unit = {
    saveDraft(draft.value, draftId.value)
    draftId.value = drafts.firstOrNull()?.first
}
