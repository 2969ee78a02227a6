/*
 * Renders the search header shown as one lazy-list item: a location button, transaction chips,
 * filter and map controls, a result count with a sort button, and a save-search button. Almost
 * every control only writes into the MutableState holders passed to the constructor, which the
 * caller reads to open pickers, dialogs, sorting or the map. The chips also call into the api, and
 * saving is routed through runAction together with pendingAction and authDialog.
 */
package tn.firstimmo.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no state of its own: searches, currentSearch and filtered are plain values read during
 * composition, and every other field is a state holder owned by the caller, so each write here is
 * visible to whoever created it.
 */
internal class SearchItemContent(
    private val searches: Set<String>,
    private val currentSearch: SavedSearch,
    private val api: AgencyApi,
    private val scope: CoroutineScope,
    private val locationPicker: MutableState<Boolean>,
    private val placeId: MutableState<String>,
    private val governorate: MutableState<String>,
    private val city: MutableState<String>,
    private val filters: MutableState<Boolean>,
    private val mapProperty: MutableState<Int?>,
    private val map: MutableState<Boolean>,
    private val transaction: MutableState<String>,
    private val budget: MutableState<Float>,
    private val minBudget: MutableIntState,
    private val filtered: List<Property>,
    private val sorting: MutableState<Boolean>,
    private val sort: MutableState<String>,
    private val dialog: MutableState<String>,
    private val pendingAction: MutableState<(suspend () -> Unit)?>,
    private val authDialog: MutableState<Boolean>,
) {

    @Composable
    fun LazyItemScope.Content() {
        Column(Modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Votre recherche", fontSize = 29.sp, fontWeight = FontWeight.Bold)
            TextButton(onClick = { locationPicker.value = true }) {
                SearchButtonLabel(api, placeId, governorate, city)
            }
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                listOf("Acheter", "Louer", "Séjour").forEach { value ->
                    FilterChip(transaction.value == value, {
                        transaction.value = value
                        // The budget ceiling depends on the chosen transaction: "Louer" gives
                        // 15000, "Séjour" gives 2000, and "Acheter" falls to the else branch and
                        // gives 3000000. minBudget then goes back to 0 and the stay dates are
                        // cleared.
                        budget.value = when (value) { "Louer" -> 15_000f; "Séjour" -> 2_000f; else -> 3_000_000f }
                        minBudget.intValue = 0
                        api.clearStayDates()
                    }, label = { TransactionChipLabel(value) })
                }
                OutlinedButton(onClick = { filters.value = true }) { FiltersButtonLabel() }
                // mapProperty is cleared before map is set to true, so an earlier property id is
                // not left in place when the map opens.
                IconButton({ mapProperty.value = null; map.value = true }) {
                    MapToggleIcon(map)
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only a count of exactly 1 drops the plural: 0 shows "0 biens", 1 shows "1 bien"
                // and 2 shows "2 biens".
                Text("${filtered.size} bien${if (filtered.size == 1) "" else "s"}", fontSize = 12.sp)
                TextButton(onClick = { sorting.value = true }) { SortButtonLabel() }
            }
            Text("${sort.value} · démonstration", color = Teal, fontSize = 11.sp)
            OutlinedButton(
                onClick = {
                    runAction(api, scope, pendingAction, authDialog) {
                        saveSearchAction(api, currentSearch, dialog)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = currentSearch.encode() !in searches,
            ) {
                SavedSearchLabel(searches, currentSearch)
            }
        }
    }
}
