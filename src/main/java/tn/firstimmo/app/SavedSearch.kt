/*
 * Describes a search's criteria as an immutable value. Its defaults describe a fresh search, and
 * it has a JSON encoding.
 */
package tn.firstimmo.app

import org.json.JSONObject

/**
 * The criteria of one search, with the labels the screens use ("Acheter", "Toute la Tunisie",
 * "Tous"). Its encoded form identifies a saved search.
 */
data class SavedSearch(
    val transaction: String = "Acheter",
    val city: String = "Toute la Tunisie",
    val type: String = "Tous",
    val budget: Int = 1_500_000,
    val rooms: Int = 0,
    val area: Int = 0,
    val governorate: String = "",
    val placeId: String = "",
    val checkin: String = "",
    val checkout: String = "",
    val guests: Int = 1,
    val minPrice: Int = 0,
    val maxArea: Int = 1_000_000,
    val polygon: String = "",
    val bbox: String = "",
) {
    /**
     * Every field is written under its own name, so two searches encode alike only when all their
     * fields match. The tests delete a saved search by passing this string. A field added to the
     * class but not put here would be left out of both the identity and the stored form.
     */
    fun encode(): String = JSONObject()
        .put("transaction", transaction).put("city", city).put("type", type)
        .put("budget", budget).put("rooms", rooms).put("area", area)
        .put("governorate", governorate).put("placeId", placeId)
        .put("checkin", checkin).put("checkout", checkout).put("guests", guests)
        .put("minPrice", minPrice).put("maxArea", maxArea)
        .put("polygon", polygon).put("bbox", bbox)
        .toString()
}
