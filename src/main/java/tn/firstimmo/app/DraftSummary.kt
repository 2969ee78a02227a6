/*
 * Renders a summary card whose heading, subtitle, button label and status line depend on whether a
 * draft exists and on its sync state. All state arrives as caller-owned MutableState holders, so
 * this composable reads them and writes back the editing, auth-dialog, pending-action and error
 * values. A sync error adds a retry button that reruns the draft save on the given coroutine
 * scope.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RealEstateAgent
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Writes to these holders, such as editingDraft or authDialog, take effect wherever the caller
 * reads them on recomposition.
 */
@Composable
fun DraftSummary(api: AgencyApi, scope: CoroutineScope, hasDraft: MutableState<Boolean>, draft: MutableState<ListingDraft>, editingDraft: MutableState<Boolean>, pendingAction: MutableState<(suspend () -> Unit)?>, authDialog: MutableState<Boolean>, draftSyncError: MutableState<String>, draftId: MutableState<String?>) = Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
    Icon(Icons.Outlined.RealEstateAgent, null, Modifier.size(36.dp), tint = Gold)
    Text(if (hasDraft.value) "Votre annonce prend forme." else "Un bien à vendre ou à louer ?", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
    // A blank city falls back to a placeholder, so a draft without a city shows its type followed
    // by "Ville à compléter".
    Text(if (hasDraft.value) "${draft.value.type} · ${draft.value.city.ifBlank { "Ville à compléter" }}" else "Préparez votre projet et rassemblez les informations de votre bien.", color = Color.White.copy(.8f))
    // Editing requires sign-in; otherwise the action is queued until authentication succeeds
    Button(onClick = { if (api.authenticated) editingDraft.value = true else { pendingAction.value = { editingDraft.value = true }; authDialog.value = true } }, colors = ButtonDefaults.buttonColors(Gold, Ink)) { Text(if (hasDraft.value) "Continuer la proposition" else "Faire une proposition", fontWeight = FontWeight.SemiBold) }
    // A non-blank sync error takes priority over a known draftId, which takes priority over the
    // default hint, so a draft with both an id and an error still reads as local.
    Text(if (draftSyncError.value.isNotBlank()) "Brouillon local · synchronisation à réessayer" else if (draftId.value != null) "Brouillon synchronisé · aucune publication" else "Préparez votre brouillon privé", color = Color.White.copy(.7f), fontSize = 11.sp)
    // The error is cleared only when perform returns true; otherwise the message and this retry
    // button stay visible.
    if (draftSyncError.value.isNotBlank()) TextButton(onClick = { scope.launch { if (api.perform { saveDraft(draft.value, draftId.value) }) draftSyncError.value = "" } }) { Text("Reprendre la synchronisation", color = Gold) }
}
