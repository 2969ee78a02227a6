/*
 * Shows the catalog loading status as a list entry, reading the api fields each time it is
 * composed. It shows a progress bar while loading or busy, an offline notice when no catalog has
 * arrived, and the error text with a retry button.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StatusItem(
    private val api: AgencyApi,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(Modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Either flag shows the same bar, so other api work looks like the initial load.
            if (api.loading || api.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            // The notice stays hidden while loading, so it shows only when no load is running and
            // the catalog is still missing.
            if (!api.catalogLoaded && !api.loading) {
                Text("Aperçu hors ligne · annonces d’exemple non actualisées", color = Teal, fontSize = 12.sp)
            }
            // Whitespace-only error text counts as no error and hides the retry button too. Retry
            // launches load in the caller's scope, so that scope's lifetime, not this item's,
            // bounds the request.
            if (api.error.isNotBlank()) {
                Text(api.error, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                // Retry loading the catalog
                TextButton(onClick = { scope.launch { api.load() } }) {
                    Text("Réessayer")
                }
            }
        }
    }
}
