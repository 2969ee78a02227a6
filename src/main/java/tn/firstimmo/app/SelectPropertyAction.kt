/*
 * Wraps marking one property as selected in a no-argument callback for click handlers.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableState

internal class SelectPropertyAction(
    private val property: Property,
    private val selected: MutableState<Property?>,
) : Function0<Unit> {

    override fun invoke() {
        selected.value = property
    }
}
