/*
 * Renders one property card in a lazy list: a photo gallery with a translucent white scrim across
 * the status-bar area, an info button top-left and a favorite button top-right. The info button
 * only writes the shared selected state. The favorite button passes the API, scope, pending-action
 * and auth-dialog states to favorite, and its icon follows the caller's saved set.
 */
package tn.firstimmo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.FilledIconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.PropertyItem(
    property: Property,
    selected: MutableState<Property?>,
    api: AgencyApi,
    scope: CoroutineScope,
    pendingAction: MutableState<(suspend () -> Unit)?>,
    authDialog: MutableState<Boolean>,
    saved: Set<String>,
) {
    // Box draws its children in order, so the scrim and buttons sit on top of the gallery.
    Box {
        PropertyGallery(property, Modifier.fillMaxWidth().height(315.dp))
        // The height is the status-bar inset plus 24dp, and the gradient runs from 88% white
        // through 45% to transparent.
        Box(
            Modifier.fillMaxWidth().height(WindowInsets.statusBars.asPaddingValues().calculateTopPadding() + 24.dp).background(
                Brush.verticalGradient(listOf(Color.White.copy(alpha = .88f), Color.White.copy(alpha = .45f), Color.Transparent)),
            ),
        )
        FilledIconButton(
            onClick = { selected.value = property },
            modifier = Modifier.statusBarsPadding().padding(16.dp),
        ) { Icon(Icons.Outlined.Info, "Détails") }
        // saved holds ids as strings, so the id is compared via toString; id 42 matches "42".
        FilledIconButton(
            onClick = { favorite(api, scope, pendingAction, authDialog, property) },
            modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(16.dp),
        ) { Icon(if (property.id.toString() in saved) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder, "Enregistrer") }
    }
}
