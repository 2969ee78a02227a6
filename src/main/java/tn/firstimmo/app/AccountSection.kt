/*
 * Builds the account panel as a composable whose heading, subtitle and button action all depend on
 * api.authenticated. When signed in, the button launches refreshAccount on the injected coroutine
 * scope; otherwise it sets the shared authDialog flag to true for the caller to react to. The api,
 * scope and dialog flag all come from the caller, so this class holds no state of its own.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AccountSection(
    private val api: AgencyApi,
    private val scope: CoroutineScope,
    private val authDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() = Column(
        Modifier.padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Icon(Icons.Outlined.PersonOutline, null, Modifier.size(36.dp))
        Text(
            if (api.authenticated) "Votre compte est connecté" else "Avançons ensemble.",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // When signed in, shows the user's email: the safe call plus orEmpty gives an empty string
        // when user is null, and optString gives an empty string when the key is absent.
        Text(
            if (api.authenticated) api.user?.optString("email").orEmpty()
            else "Retrouvez vos favoris, vos recherches et votre projet sur tous vos appareils.",
        )
        // Signed in: refresh the account; otherwise open the sign-in dialog.
        val onAuthClick: () -> Unit = remember(api, scope) {
            {
                if (api.authenticated) {
                    // Launched on the injected scope because the click handler itself cannot
                    // suspend.
                    scope.launch { refreshAccount(api) }
                } else {
                    authDialog.value = true
                }
            }
        }
        // Disabled while api.busy is true; the label comes from AuthButtonLabel, which reads the
        // same api.
        Button(onClick = onAuthClick, enabled = !api.busy) {
            AuthButtonLabel(api)
        }
    }
}
