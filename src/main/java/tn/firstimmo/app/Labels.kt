package tn.firstimmo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.BeachAccess
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun Eyebrow(text: String) = Text(text, color = Teal, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)

@Composable
fun Brand() = Text("Maison Azur", color = Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)

@Composable
fun Chip(text: String) = Surface(shape = RoundedCornerShape(20.dp), color = SoftBorder) {
    Text(text, Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = Ink, fontSize = 13.sp)
}

@Composable
fun ChipLabel(t: String) = Text(t)

@Composable
fun ChipIcon(t: String) = Icon(
    when (t) { "Louer" -> Icons.Outlined.Key; "Séjour" -> Icons.Outlined.BeachAccess; else -> Icons.Outlined.Home },
    null,
)

@Composable
fun TransactionChipLabel(t: String) = Text(t)

@Composable
fun FiltersButtonLabel() = Text("Filtres")

@Composable
fun SortButtonLabel() = Text("Trier")

@Composable
fun MapToggleIcon(map: MutableState<Boolean>) = Icon(if (map.value) Icons.AutoMirrored.Outlined.List else Icons.Outlined.Map, "Carte")

/**
 * An area filter, drawn or from the map view, takes the place of the chosen place's name.
 */
@Composable
fun SearchButtonLabel(api: AgencyApi, placeId: MutableState<String>, governorate: MutableState<String>, city: MutableState<String>) =
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Icon(Icons.Outlined.Place, null, tint = Teal)
        Text(
            when {
                api.areaPolygon != null -> "Zone dessinée active"
                api.areaBounds != null -> "Zone de carte active"
                else -> city.value
            },
            color = Ink,
        )
    }

@Composable
fun SavedSearchLabel(searches: Set<String>, search: SavedSearch) =
    Text(if (search.encode() in searches) "Recherche enregistrée" else "Enregistrer cette recherche")

@Composable
fun AuthButtonLabel(api: AgencyApi) =
    Text(if (api.authenticated) "Actualiser les biens et mon compte" else "Se connecter ou créer un compte")

@Composable
fun AccountRow(text: String, icon: ImageVector, onClick: () -> Unit) = Row(
    Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(14.dp),
) {
    Icon(icon, null, tint = Teal)
    Text(text, Modifier.weight(1f), color = Ink, fontSize = 16.sp)
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = MutedText)
}

@Composable
fun CloseIcon() = Icon(Icons.Outlined.Close, "Fermer")

/** Placeholder art for a listing without photos: a plain block whose colour follows the id. */
@Composable
fun Architecture(id: Int, modifier: Modifier) =
    Box(modifier.background(listOf(Teal, BluePrimary, Gold, Ink50)[Math.floorMod(id, 4)]))
