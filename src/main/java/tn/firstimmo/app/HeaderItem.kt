/*
 * Draws a header row for a lazy list, with the brand on the left and a language button, a refresh
 * button and a notification badge on the right. HeaderItem keeps a coroutine scope, the AgencyApi
 * and a shared boolean state. The invoke operator is an extension on LazyItemScope, so it is
 * called from inside a lazy list item. The language button only sets the shared state, and the
 * refresh button starts api.load() in the given scope.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HeaderItem(
    private val scope: CoroutineScope,
    private val api: AgencyApi,
    private val languagePicker: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() = Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Brand()
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // This only sets the shared flag to true; nothing here sets it back to false.
            IconButton(onClick = { languagePicker.value = true }) {
                Icon(Icons.Rounded.Language, null, tint = Ink50)
            }
            // The click lambda is remembered with scope and api as keys, so recompositions reuse
            // it until either one changes. The button is disabled whenever api reports loading or
            // busy.
            IconButton(
                onClick = remember(scope, api) {
                    { scope.launch { api.load() } }
                },
                enabled = !api.loading && !api.busy,
            ) {
                Icon(Icons.Rounded.Refresh, null, tint = Ink50)
            }
            // There is no click handler on this badge, so it is for display only.
            Surface(
                shape = RoundedCornerShape(30.dp),
                color = Color(0xFFE9EEE7),
            ) {
                Box(Modifier.size(42.dp), contentAlignment = Alignment.Center) {
                    Icon(Icons.Rounded.Notifications, null, tint = Ink50, modifier = Modifier.size(22.dp))
                }
            }
        }
    }
}
