/*
 * Shows a full-screen location picker whose whole state lives in MutableState holders supplied by
 * the caller, so the picker keeps nothing of its own between compositions. It writes back only the
 * menu flag, the governorate filter and the trimmed query. Nothing in this class fills
 * placesState, loadingState or errorState, so the caller must react to query and governorate
 * changes and supply results. Picking a result or applying the governorate both report through
 * select as a code, a place id and a label, then call close.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * select takes a wilaya or governorate code, a place id and a display label, and the place id is
 * empty when a whole governorate is chosen.
 */
private class LocationPickerContent(
    private val select: (String, String, String) -> Unit,
    private val close: () -> Unit,
    private val language: String,
    private val menuState: MutableState<Boolean>,
    private val api: AgencyApi,
    private val governorateState: MutableState<String>,
    private val queryState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val placesState: MutableState<List<Place>>
) {
    /**
     * Being an invoke operator, an instance is called like a composable function, and each read of
     * a state's value here subscribes this composition to that state.
     */
    @Composable
    operator fun invoke() {
    // imePadding together with systemBarsPadding keeps the search field and the apply button clear
    // of the keyboard and the system bars.
    Column(
        Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .imePadding()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Choisir une localisation",
                modifier = Modifier.weight(1f),
                fontSize = 23.sp
            )
            IconButton(onClick = close) {
                Icon(Icons.Default.Close, contentDescription = "Fermer")
            }
        }

        Box(contentAlignment = Alignment.TopStart) {
            OutlinedButton(
                onClick = { menuState.value = true },
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                // If no governorate id equals governorateState, the button falls back to the
                // all-regions caption.
                val selectedName = api.governorates
                    .firstOrNull { it.id == governorateState.value }?.name
                Text(
                    selectedName ?: "Toutes les regions",
                    modifier = Modifier.weight(1f)
                )
            }
            DropdownMenu(
                expanded = menuState.value,
                onDismissRequest = { menuState.value = false }
            ) {
                // Setting the filter to an empty string clears it, and the apply button tests
                // isBlank to choose its caption.
                DropdownMenuItem(
                    text = { Text("Toutes les regions") },
                    onClick = {
                        governorateState.value = ""
                        menuState.value = false
                    }
                )
                api.governorates.forEach { governorate ->
                    DropdownMenuItem(
                        text = { Text(governorate.name) },
                        onClick = {
                            governorateState.value = governorate.id
                            menuState.value = false
                        }
                    )
                }
            }
        }

        OutlinedTextField(
            value = queryState.value,
            onValueChange = { queryState.value = it.take(120) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Rechercher une region, commune, rue ou zone") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true
        )

        if (loadingState.value) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        if (errorState.value.isNotBlank()) {
            Text(errorState.value, color = MaterialTheme.colorScheme.error)
        }

        LazyColumn(Modifier.weight(1f)) {
            // The empty message appears only when nothing is loading and no error is shown, so a
            // pending or failed search is not reported as having no results.
            if (placesState.value.isEmpty() && !loadingState.value && errorState.value.isBlank()) {
                item {
                    Text(
                        "Aucun resultat.",
                        modifier = Modifier.padding(vertical = 12.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // Keying by id keeps each row's state tied to its place as the list changes, and
            // LazyColumn rejects duplicate keys, so ids must be unique. Tapping a card passes the
            // place's wilayaCode, id and label to select and then closes the picker.
            items(placesState.value, key = { it.id }) { place ->
                Card(
                    onClick = {
                        select(place.wilayaCode, place.id, place.label)
                        close()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                ) {
                    Row(
                        Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Place, contentDescription = null)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(place.label, fontWeight = FontWeight.SemiBold)
                            // The subtitle appears only with a parent label or listings, so a
                            // place with just a type shows no subtitle.
                            if (place.parentLabel.isNotBlank() || place.hasListings) {
                                // Listings take priority over the type: parentLabel "Ariana" with
                                // hasListings false and type "commune" gives "Ariana - commune",
                                // while hasListings true gives "Ariana - Annonces disponibles".
                                val tag = if (place.hasListings) "Annonces disponibles" else place.type
                                Text(
                                    if (place.parentLabel.isBlank()) tag else "${place.parentLabel} - $tag",
                                    fontSize = 12.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                }
            }
        }

        // Applying sends the current governorate id with an empty place id, labelled with the
        // governorate name or "Toute la Tunisie" when no governorate matches.
        Button(
            onClick = {
                select(governorateState.value, "", api.governorates.firstOrNull { it.id == governorateState.value }?.name ?: "Toute la Tunisie")
                close()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Icon(Icons.Default.Place, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            // The caption follows the same blank test as the filter, so it reads as a
            // whole-governorate action only when a governorate is set.
            Text(if (governorateState.value.isBlank()) "Appliquer" else "Appliquer ce gouvernorat entier")
        }
    }
    }
}
