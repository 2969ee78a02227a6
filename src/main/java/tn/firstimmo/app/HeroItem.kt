/*
 * Draws the header block at the top of a lazy list: a tagline, a horizontally scrollable row of
 * three transaction-mode chips, and a button that leads to the filters. The class keeps no state
 * of its own. It reads and writes the state holders passed in by its caller, so each change made
 * here is also seen by every other composable sharing those holders. Picking a chip rewrites
 * transaction, budget and minBudget together and calls api.clearStayDates(), while the button
 * changes tab and filters.
 */
package tn.firstimmo.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class HeroItem(
    private val tab: MutableIntState,
    private val filters: MutableState<Boolean>,
    private val transaction: MutableState<String>,
    private val budget: MutableState<Float>,
    private val minBudget: MutableIntState,
    private val api: AgencyApi,
) {
    /**
     * As an operator invoke, an instance can be called like a composable function from inside a
     * list item block.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            Modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            Eyebrow("L’IMMOBILIER, PLUS PROCHE DE VOUS")
            // The embedded newline fixes where the headline breaks, and a 40sp line height on 36sp
            // text keeps the two lines close together.
            Text(
                "Trouvez votre\nplace au soleil.",
                color = Ink,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 40.sp
            )
            Text(
                "De Tunis à Hammamet, un lieu qui vous ressemble.",
                color = Ink.copy(alpha = 0.65f),
                fontSize = 14.sp
            )

            // Mode : Acheter / Louer / Séjour
            Row(
                Modifier.horizontalScroll(
                    rememberScrollState()
                ), horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each chip label is also the value stored in transaction, so a chip shows as
                // selected only when transaction holds exactly its label. A click resets the
                // budget for that mode: "Louer" sets 15000, "Séjour" sets 2000, and "Acheter"
                // falls to the else branch with 3000000. For example, switching from "Acheter" to
                // "Séjour" drops budget from 3000000f to 2000f and sets minBudget to 0, so limits
                // from the previous mode are not kept.
                listOf("Acheter", "Louer", "Séjour").forEach { t ->
                    FilterChip(
                        selected = transaction.value == t, onClick = {
                            transaction.value = t; budget.value =
                            when (t) {
                                "Louer" -> 15000f
                                "Séjour" -> 2000f
                                else -> 3000000f
                            }; minBudget.intValue = 0; api.clearStayDates()
                        }, label = {
                            ChipLabel(t)
                        }, leadingIcon = {
                            ChipIcon(t)
                        })
                }
            }

            // Both writes happen in one click handler, so tab becomes 1 and filters becomes true
            // in the same event.
            OutlinedButton(
                onClick = {
                    tab.intValue = 1; filters.value = true
                }, modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp), shape = RoundedCornerShape(14.dp), content = {
                    Text("Mon projet Sakna+")
                })
        }
    }
}
