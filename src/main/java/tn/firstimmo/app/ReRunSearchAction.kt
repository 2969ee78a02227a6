/*
 * Restores a saved search as a callable object that a button can hold. Invoking it copies each
 * field of the SavedSearch into the matching Compose state holders. It then launches one
 * api.perform block in the given scope that re-applies the server-side filters, and finally leaves
 * map mode and selects tab 1. The tab switch does not wait for the launched block to finish, so
 * the screen can show the restored criteria while the filtered results are still loading.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Puts every criterion of a saved search back on the search screen: the holders at once, then the
 * server-side location, area (a polygon before a box) and stay dates, each cleared when the search
 * has none.
 */
internal class ReRunSearchAction(
    private val search: SavedSearch,
    private val api: AgencyApi,
    private val scope: CoroutineScope,
    private val transaction: MutableState<String>,
    private val city: MutableState<String>,
    private val governorate: MutableState<String>,
    private val placeId: MutableState<String>,
    private val type: MutableState<String>,
    private val budget: MutableState<Float>,
    private val minBudget: MutableIntState,
    private val maxArea: MutableIntState,
    private val minRooms: MutableIntState,
    private val minArea: MutableIntState,
    private val checkin: MutableState<String>,
    private val checkout: MutableState<String>,
    private val guests: MutableIntState,
    private val tab: MutableIntState,
    private val map: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        transaction.value = search.transaction
        city.value = search.city
        governorate.value = search.governorate
        placeId.value = search.placeId
        type.value = search.type
        // The saved budget is an Int, while this holder takes a Float.
        budget.value = search.budget.toFloat()
        minBudget.intValue = search.minPrice
        maxArea.intValue = search.maxArea
        // The SavedSearch fields rooms and area are minimums, so they feed minRooms and minArea.
        minRooms.intValue = search.rooms
        minArea.intValue = search.area
        checkin.value = search.checkin
        checkout.value = search.checkout
        guests.intValue = search.guests
        scope.launch {
            api.perform {
                // A blank governorate clears the location filter even when placeId is set, because
                // placeId is only sent together with a governorate.
                if (search.governorate.isNotBlank()) searchLocation(search.governorate, search.placeId) else clearLocation()
                when {
                    // A stored polygon takes precedence over a stored box. When both are blank,
                    // the area filter is cleared.
                    search.polygon.isNotBlank() -> searchPolygon(mapPolygonFromJson(search.polygon))
                    // The box is stored as comma-separated numbers: "10.2,36.8,10.4,36.95" gives
                    // four doubles. A piece that isn't a number is dropped rather than failing, so
                    // the list can come out shorter than four.
                    search.bbox.isNotBlank() -> searchBounds(search.bbox.split(",").mapNotNull { it.toDoubleOrNull() })
                    else -> clearArea()
                }
                // Availability is checked only when both dates are present. A single date on its
                // own clears the stay dates.
                if (search.checkin.isNotBlank() && search.checkout.isNotBlank()) checkStays(search.checkin, search.checkout, search.guests)
                else clearStayDates()
            }
        }
        // These run right after the launch, without waiting for the server calls.
        map.value = false
        tab.intValue = 1
    }
}
