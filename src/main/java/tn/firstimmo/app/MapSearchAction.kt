/*
 * Searches within the box through perform. On success it hides the map, switches to tab index 1
 * and clears the selected property; on failure it changes nothing.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun mapSearchAction(
    api: AgencyApi,
    box: List<Double>,
    map: MutableState<Boolean>,
    tab: MutableIntState,
    selected: MutableState<Property?>,
) {
    val ok = api.perform(searchBoundsAction(box))
    if (ok) {
        map.value = false
        tab.intValue = 1
        selected.value = null
    }
}
