/*
 * Form state for a new listing that round-trips through a JSON string: encode writes all seven
 * fields, and decode reads them back or returns a default draft on any failure.
 */
package tn.firstimmo.app

import org.json.JSONObject

data class ListingDraft(
    val type: String = "Appartement",
    val transaction: String = "Vendre",
    val city: String = "",
    val address: String = "",
    val area: String = "",
    val price: String = "",
    val description: String = "",
) {
    fun encode(): String {
        return JSONObject()
            .put("type", type)
            .put("transaction", transaction)
            .put("city", city)
            .put("address", address)
            .put("area", area)
            .put("price", price)
            .put("description", description)
            .toString()
    }

    companion object {
        /**
         * A missing type or transaction makes getString throw, which resets the whole draft to
         * defaults. The other fields become "" when absent, so
         * {"type":"Maison","transaction":"Louer"} decodes with an empty city.
         */
        fun decode(raw: String): ListingDraft = runCatching {
            val json = JSONObject(raw)
            ListingDraft(
                type = json.getString("type"),
                transaction = json.getString("transaction"),
                city = json.optString("city"),
                address = json.optString("address"),
                area = json.optString("area"),
                price = json.optString("price"),
                description = json.optString("description"),
            )
        }.getOrDefault(ListingDraft())
    }
}
