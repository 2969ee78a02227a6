/*
 * Renders a saved search as a card: heading, type, price and area captions, and two buttons. The
 * card never reads the shared filter, tab and map states it holds. It passes them, with api and
 * scope, to a ReRunSearchAction that runs on the first button. The second button runs a
 * DeleteSearchAction built from api, raw and scope, which also gets the pendingAction and
 * authDialog states. Both handlers are kept with remember and rebuilt only when their keys change.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the composable function type, so an instance can be used wherever a composable
 * content lambda is expected.
 */
internal class SavedSearchCardContent(
    private val search: SavedSearch,
    private val language: String,
    private val transaction: MutableState<String>,
    private val city: MutableState<String>,
    private val governorate: MutableState<String>,
    private val placeId: MutableState<String>,
    private val type: MutableState<String>,
    private val budget: MutableState<Float>,
    private val minBudget: MutableIntState,
    private val maxArea: MutableIntState,
    private val minRooms: MutableIntState,
    private val minArea: MutableIntState,
    private val checkin: MutableState<String>,
    private val checkout: MutableState<String>,
    private val guests: MutableIntState,
    private val tab: MutableIntState,
    private val map: MutableState<Boolean>,
    private val api: AgencyApi,
    private val scope: CoroutineScope,
    private val raw: String,
    private val pendingAction: MutableState<(suspend () -> Unit)?>,
    private val authDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Eyebrow("RECHERCHE ENREGISTRÉE")
            Text("${search.transaction} · ${search.city}", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(search.type, fontSize = 13.sp)
            // Passes minPrice before budget, with the transaction and language.
            Text(rangeCaption("price", search.minPrice, search.budget, search.transaction, language), fontSize = 12.sp)
            // Passes area before maxArea, the same order as the price caption.
            Text(rangeCaption("area", search.area, search.maxArea, search.transaction, language), fontSize = 12.sp, color = Teal)
            Text("Synchronisée avec votre compte · aucune notification", fontSize = 11.sp)
            // The keys are the state holders themselves, not their values, so the action is
            // rebuilt only when a holder object is replaced.
            val onSearch = remember(
                transaction, search, city, governorate, placeId, type, budget, minBudget, maxArea,
                minRooms, minArea, checkin, checkout, guests, tab, map, api, scope,
            ) {
                ReRunSearchAction(
                    search, api, scope, transaction, city, governorate, placeId, type, budget, minBudget, maxArea,
                    minRooms, minArea, checkin, checkout, guests, tab, map,
                )
            }
            Button(
                onClick = onSearch,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Relancer la recherche") }
            // Reuses one DeleteSearchAction across recompositions until api, scope or raw changes, so
            // the button keeps a stable click handler.
            val onDelete = remember(api, scope, raw) {
                // pendingAction and authDialog are not keys, so a later change to either holder
                // keeps the instance built with the earlier ones.
                DeleteSearchAction(api, raw, scope, pendingAction, authDialog)
            }
            TextButton(onClick = onDelete) { Text("Ouvrir sur le web") }
        }
    }
}
