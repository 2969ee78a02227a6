/*
 * Builds the lower sections of a property's detail screen in Compose: features, price and
 * conditions, floor plan, neighbourhood and agency. DetailSections reads one Property and renders
 * every section in a fixed order. Each button passes a ready-made French message to the caller's
 * inform callback, which decides how to show it. Prices go through formatted, which the Int.money
 * extension also makes available elsewhere in the module.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircleOutline
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.RealEstateAgent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Must be called from inside a column-like Compose layout, because it emits several sibling
 * dividers, texts and surfaces without a parent container of its own.
 */
@Composable
fun DetailSections(p: Property, inform: (String) -> Unit) {
    HorizontalDivider()
    Text("Caractéristiques", fontSize = 23.sp, fontWeight = FontWeight.Bold)
    // Generic features shown when the listing provides none
    val features = p.features.ifEmpty {
        // The fallback depends on p.type: "Terrain" gets area-based lines, and everything else
        // gets room lines, so 4 rooms gives "4 pièces · S+3". Only "Villa" gets the garden line.
        if (p.type == "Terrain") listOf("Terrain de ${p.area} m²", "Usage et constructibilité à confirmer", "Disponibilité à confirmer")
        else listOf(
            "${p.rooms} pièces · S+${p.rooms-1}", "${p.area} m² de surface",
            if (p.type == "Villa") "Jardin privatif" else "Espace extérieur", "Disponibilité à confirmer",
        )
    }
    features.forEach { Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) { Icon(Icons.Outlined.CheckCircleOutline, null, Modifier.size(19.dp), MaterialTheme.colorScheme.primary); Text(it, fontSize = 14.sp) } }
    // The full-sheet message uses the same features list, including the fallback when the listing
    // has none. It adds two fixed lines and joins everything with blank lines so each point stands
    // as its own paragraph.
    OutlinedButton({ inform((features + listOf("État et équipements : données de démonstration", "Charges et documents à vérifier avec un conseiller")).joinToString("\n\n")) }, Modifier.fillMaxWidth()) { Text("Voir la fiche complète") }
    HorizontalDivider()
    Text("Prix et conditions", fontSize = 23.sp, fontWeight = FontWeight.Bold)
    Surface(shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
        Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // "stay" is checked before p.rent, so a short-stay listing shows the nightly label
            // even when rent is true.
            Text(if (p.transaction == "stay") "Prix par nuit" else if (p.rent) "Loyer mensuel" else "Prix de vente", fontSize = 13.sp)
            Text("${formatted(p.displayPrice)} TND", fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // Stays show guest and minimum-night limits instead of a per-m² figure. Otherwise the
            // per-m² value uses integer division of p.price (not displayPrice) by p.area, so
            // 250000 / 120 shows 2083 before formatting.
            if (p.transaction == "stay") Text("${p.maxGuests} voyageurs · ${p.minNights} nuit minimum", fontSize = 13.sp)
            else Text("${formatted(p.price / p.area)} TND / m²${if (p.rent) " / mois" else ""}", fontSize = 13.sp)
            HorizontalDivider()
            Text(if (p.rent) "Charges et dépôt de garantie : non renseignés" else "Frais annexes : non renseignés", fontSize = 12.sp)
            Text("Prix fictif à titre de démonstration.", fontSize = 11.sp)
        }
    }
    // Land listings skip the floor-plan section entirely.
    if (p.type != "Terrain") {
        Text("Plan du bien", fontSize = 23.sp, fontWeight = FontWeight.Bold)
        Text("Le plan n’a pas encore été ajouté à cette annonce.", fontSize = 14.sp)
        OutlinedButton({ inform("La demande de plan sera disponible lorsque la messagerie de l’agence sera connectée. Aucun document n’est disponible pour ce bien de démonstration.") }, Modifier.fillMaxWidth()) { Text("Demander le plan") }
    }
    HorizontalDivider()
    Text("Le quartier", fontSize = 23.sp, fontWeight = FontWeight.Bold)
    Surface(shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.secondaryContainer) { Row(Modifier.fillMaxWidth().padding(20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) { Icon(Icons.Outlined.LocationOn, null); Column(verticalArrangement = Arrangement.spacedBy(7.dp)) { Text(p.district, fontWeight = FontWeight.Bold); Text("${p.city}, Tunisie"); Text("L’emplacement précis sera communiqué par le conseiller.", fontSize = 12.sp) } } }
    Text("Votre agence", fontSize = 23.sp, fontWeight = FontWeight.Bold)
    // The reference zero-pads the id to four digits, so id 7 becomes DEMO-TN-0007. Ids with four
    // or more digits appear unchanged.
    Surface(shape = RoundedCornerShape(18.dp), tonalElevation = 2.dp) { Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { Icon(Icons.Outlined.RealEstateAgent, null, tint = MaterialTheme.colorScheme.primary); Text("Maison Azur", fontSize = 23.sp, fontWeight = FontWeight.Bold); Text("Un accompagnement à chaque étape de votre projet en Tunisie."); Text("Référence : DEMO-TN-${p.id.toString().padStart(4, '0')}", fontSize = 12.sp); OutlinedButton({ inform("Les coordonnées officielles de Maison Azur restent à configurer. Aucun appel ni message n’est transmis dans cette version.") }) { Text("Contacter") } } }
}

/**
 * "%,d" with Locale.FRANCE uses the French thousands grouping, so 1250000 becomes "1 250 000" with
 * the locale's grouping character between groups.
 */
private fun formatted(n: Int) = "%,d".format(Locale.FRANCE, n)

/**
 * Exposes the private formatter to other files in the same module, so their amounts match the
 * prices shown here.
 */
internal fun Int.money() = formatted(this)
