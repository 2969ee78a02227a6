/*
 * Renders a four-step wizard that edits a property listing draft held in caller-owned state. Every
 * field change copies the draft, writes the copy back into the shared MutableState and calls save
 * immediately. Quitting and each Next press also call save. The step index lives in a
 * MutableIntState shared with the caller. Only the Back and Next buttons change it, and the
 * caller-computed valid flag is the sole gate on moving forward.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Callbacks read draft.value at click time rather than the snapshot d, so each copy builds on the
 * latest draft even before recomposition. d is only used for display.
 */
@Composable
internal fun DraftEditorContent(draft: MutableState<ListingDraft>, step: MutableIntState, save: (ListingDraft) -> Unit, close: () -> Unit, valid: Boolean) {
    val d = draft.value
    // Titles are indexed by step.intValue, so the step must stay within 0..3 or the lookup throws.
    // Back only runs above 0 and Next only increments below 3, which keeps it there.
    val steps = listOf("Quel bien proposez-vous ?", "Où se trouve votre bien ?", "Présentez votre bien", "Votre brouillon est prêt")
    Column(Modifier.fillMaxSize().systemBarsPadding().imePadding().padding(24.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // The counter is shown one-based: step 2 displays 3/4.
            Text("MON ANNONCE · ${step.intValue + 1}/4", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
            // Quitting saves the current draft before closing, whether or not valid is true.
            TextButton(onClick = { save(draft.value); close() }) { Text("Quitter") }
        }
        // The progress fraction is step plus one over four: step 0 gives 0.25 and step 3 gives
        // 1.0.
        LinearProgressIndicator(progress = { (step.intValue + 1) / 4f }, modifier = Modifier.fillMaxWidth())
        // weight(1f) gives this scrolling area the leftover height, so the button row below stays
        // pinned at the bottom.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(steps[step.intValue], fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Brouillon privé · sauvegarde dans votre compte en quittant · aucune publication.", fontSize = 12.sp)
            when (step.intValue) {
                0 -> {
                    Text("Votre projet", fontWeight = FontWeight.Bold)
                    // The chosen string is stored verbatim. Later branches test transaction
                    // against the exact text "Louer" for the price label and the summary.
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) { listOf("Vendre", "Louer").forEach { o -> FilterChip(selected = d.transaction == o, onClick = { draft.value = draft.value.copy(transaction = o); save(draft.value) }, label = { Text(o) }) } }
                    Text("Type de bien", fontWeight = FontWeight.Bold)
                    listOf("Appartement", "Villa", "Terrain", "Local commercial").forEach { o ->
                        OutlinedButton(onClick = { draft.value = draft.value.copy(type = o); save(draft.value) }, modifier = Modifier.fillMaxWidth()) {
                            // The selected type is marked with a leading dot and the primary
                            // colour. All other types use onSurface.
                            Text(if (d.type == o) "● $o" else o, color = if (d.type == o) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface, modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
                1 -> {
                    // Every keystroke copies the draft and saves it, so a save happens per
                    // character typed.
                    OutlinedTextField(d.city, { draft.value = draft.value.copy(city = it); save(draft.value) }, label = { Text("Ville ou commune *") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(d.address, { draft.value = draft.value.copy(address = it); save(draft.value) }, label = { Text("Adresse (optionnel)") }, minLines = 2, modifier = Modifier.fillMaxWidth())
                    Text("Exemple : La Marsa, Gammarth. L’adresse reste privée dans votre brouillon.", fontSize = 12.sp)
                }
                2 -> {
                    // Input is accepted only if every character is a digit and the length is at
                    // most 8. Otherwise the draft is not updated and the field keeps its old text.
                    // For example, "12a" is rejected. An empty string passes all(), so clearing
                    // the field works.
                    OutlinedTextField(d.area, { if (it.all(Char::isDigit) && it.length <= 8) { draft.value = draft.value.copy(area = it); save(draft.value) } }, label = { Text("Surface (m²) *") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, modifier = Modifier.fillMaxWidth())
                    // Price uses the same digit filter with a 9-character limit. Its label adds "/
                    // mois" only when transaction is "Louer".
                    OutlinedTextField(d.price, { if (it.all(Char::isDigit) && it.length <= 9) { draft.value = draft.value.copy(price = it); save(draft.value) } }, label = { Text(if (d.transaction == "Louer") "Prix / mois (TND) *" else "Prix (TND) *") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, modifier = Modifier.fillMaxWidth())
                    // Pasted text longer than 3000 characters is cut to the first 3000. The
                    // counter reflects the stored length, not the typed length.
                    OutlinedTextField(d.description, { draft.value = draft.value.copy(description = it.take(3000)); save(draft.value) }, label = { Text("Description") }, modifier = Modifier.fillMaxWidth(), minLines = 4, supportingText = { Text("20 caractères minimum · ${d.description.length}/3000") })
                }
                3 -> {
                    // Any transaction other than "Louer", including an empty one, is shown as
                    // "vendre".
                    Text("${d.type} · à ${if (d.transaction == "Louer") "louer" else "vendre"}", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("${d.city} · ${d.address}")
                    // The suffix "/ mois" is appended only for "Louer". Area and price appear as
                    // the raw digit strings.
                    Text("${d.area} m² · ${d.price} TND${if (d.transaction == "Louer") " / mois" else ""}")
                    HorizontalDivider()
                    Text(d.description)
                    Text("Retrouvez ce brouillon dans Mon immo et sur le site. La publication et les photos de votre propre annonce ne sont pas encore disponibles.", fontSize = 14.sp)
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Back only decrements the step. It does not save and is not gated by valid.
            if (step.intValue > 0) OutlinedButton(onClick = { step.intValue -= 1 }) { Text("Retour") }
            Button(
                onClick = { save(draft.value); if (step.intValue < 3) step.intValue += 1 else close() },
                enabled = valid,
                modifier = Modifier.weight(1f).height(52.dp),
            ) { Text(if (step.intValue == 3) "Terminer" else "Suivant") }
        }
    }
}
