/*
 * Renders one list entry for the estimation section. It shows a dark rounded card with the draft
 * summary, then a row that sets an explanatory message, then the heading for the visits section
 * below. All state lives with the caller and is shared through the MutableState handles passed in.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HomeWork
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own. Each constructor value is passed on to DraftSummary or written
 * directly, so the owner of these MutableState objects sees every change.
 */
class EstimationEntryItem(
    private val api: AgencyApi,
    private val scope: CoroutineScope,
    private val hasDraft: MutableState<Boolean>,
    private val draft: MutableState<ListingDraft>,
    private val editingDraft: MutableState<Boolean>,
    private val pendingAction: MutableState<(suspend () -> Unit)?>,
    private val authDialog: MutableState<Boolean>,
    private val draftSyncError: MutableState<String>,
    private val draftId: MutableState<String?>,
    private val dialog: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(Modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Surface(shape = RoundedCornerShape(24.dp), color = Ink) {
                // DraftSummary gets every handle except dialog, so the card works on the same
                // draft, sync error and sign-in prompt state as the rest of the screen.
                DraftSummary(api, scope, hasDraft, draft, editingDraft, pendingAction, authDialog, draftSyncError, draftId)
            }
            // Tapping only stores this text in dialog; this class draws no dialog itself.
            AccountRow("Préparer une estimation", Icons.Outlined.HomeWork) { dialog.value = "Pour préparer une estimation avec Agence Exemple : renseignez le type de bien, sa localisation, sa surface et son état dans votre brouillon. L’estimation sera réalisée par un conseiller lorsque le service de l’agence sera connecté." }
            Text("Vos visites", fontSize = 25.sp, fontWeight = FontWeight.Bold)
        }
    }
}
