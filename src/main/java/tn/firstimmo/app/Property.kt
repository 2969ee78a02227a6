package tn.firstimmo.app

import java.io.Serializable

/**
 * Serializable, so any field added here must be serializable too. transaction follows rent only
 * when omitted; for "stay", displayPrice is nightlyPrice, e.g. 80, not price.
 */
data class Property(
    val id: Int,
    val title: String,
    val city: String,
    val district: String,
    val price: Int,
    val area: Int,
    val rooms: Int,
    val type: String,
    val rent: Boolean = false,
    val images: List<String> = emptyList(),
    val description: String = "",
    val features: List<String> = emptyList(),
    /** "buy", "rent" or "stay"; a "stay" is priced per night */
    val transaction: String = if (rent) "rent" else "buy",
    val nightlyPrice: Int = 0,
    val maxGuests: Int = 1,
    val minNights: Int = 1,
    val governorate: String = "",
    val governorateId: String = "",
    val placeId: String = "",
    /** NaN when not geolocalised */
    val lat: Double = Double.NaN,
    val lng: Double = Double.NaN,
) : Serializable {
    /** Price shown on cards depending on transaction type. */
    val displayPrice: Int get() =
        if (transaction == "stay") nightlyPrice else price
}
