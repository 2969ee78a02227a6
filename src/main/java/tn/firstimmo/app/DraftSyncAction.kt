package tn.firstimmo.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

suspend fun draftSyncAction(
    api: AgencyApi,
    prefs: SharedPreferences,
    draft: MutableState<ListingDraft>,
    draftId: MutableState<String?>,
    draftSyncError: MutableState<String>,
) {
    val ok = api.perform(draftAction(draft, draftId))
    // An empty string clears any earlier sync error; on failure the last API error is shown
    // instead.
    draftSyncError.value = if (ok) "" else api.error
    if (ok) {
        // Once synced, the locally stored copy of the draft is no longer needed
        prefs.edit().remove("draft-${api.user?.optString("id")}").apply()
    }
}
