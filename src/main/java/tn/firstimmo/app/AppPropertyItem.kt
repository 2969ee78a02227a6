/*
 * Renders one property as a Compose column inside a lazy list item, using state holders passed in
 * at construction. The class only writes to those holders, and they are shared with whoever
 * created it. The map button and the stay booking button both act through these holders, and the
 * detail sections write their chosen text into dialog.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

internal class AppPropertyItem(
    private val property: Property,
    private val map: MutableState<Int?>,
    private val showMap: MutableState<Boolean>,
    private val visits: Set<String>,
    private val stayRequest: MutableState<Property?>,
    private val api: AgencyApi,
    private val scope: CoroutineScope,
    private val pendingAction: MutableState<(suspend () -> Unit)?>,
    private val authDialog: MutableState<Boolean>,
    private val dialog: MutableState<String>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Makes the lazy item scope the receiver for the content below.
        with(itemScope) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                // The "stay" transaction is checked before the rent flag, so a stay listing with
                // rent set to true still shows SÉJOUR.
                Eyebrow("EXEMPLE 1STIMMO · " + if (property.transaction == "stay") "SÉJOUR" else if (property.rent) "LOCATION" else "VENTE")
                // The price suffix follows the same precedence as the label, and a sale gets no
                // suffix, giving just the formatted price plus " TND".
                Text(property.displayPrice.money() + " TND" + if (property.transaction == "stay") " / nuit" else if (property.rent) " / mois" else "", fontWeight = FontWeight.Bold, fontSize = 30.sp, color = Ink)
                Text(property.title, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
                Text("${property.district}, ${property.city}", color = Teal)

                // Sets the property id before setting showMap, so the map state already names this
                // property when the flag turns true.
                OutlinedButton(
                    onClick = { map.value = property.id; showMap.value = true },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Voir sur la carte") }

                if (property.transaction == "stay") {
                    Text("${property.maxGuests} voyageurs · ${property.minNights} nuit minimum", color = Teal)
                    // Passes all the shared state holders and this property to visit.
                    Button(
                        onClick = { visit(stayRequest, api, scope, pendingAction, authDialog, dialog, property) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Réserver un séjour") }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    Chip("${property.area} m²")
                    // The label counts rooms minus one, so 3 rooms shows "S+2"; a value of zero or
                    // less shows no chip at all.
                    if (property.rooms > 0) Chip("S+${property.rooms - 1}")
                    Chip(property.type)
                }
                HorizontalDivider()
                Text("Un lieu pour vous projeter", fontWeight = FontWeight.Bold, fontSize = 21.sp)
                // A blank description falls back to generic text naming the district.
                Text(
                    property.description.takeIf { it.isNotBlank() }
                        ?: "Découvrez ce bien à ${property.district}. Contactez un conseiller pour préparer votre projet.",
                    lineHeight = 24.sp,
                )
                Text("Exemple de bien · Photos de démonstration · Disponibilité et prix fictifs.", color = Teal, fontSize = 12.sp)
                // The visits set holds ids as strings, so the numeric id is converted before the
                // lookup.
                if (property.id.toString() in visits) Chip("Demande de visite · à confirmer")
                // Any text the detail sections report is stored in dialog.
                DetailSections(property) { dialog.value = it }
            }
        }
    }
}
