package tn.firstimmo.app

/** A place with its governorate, named in Latin and Arabic script. */
data class Place(
    val id: String,
    val label: String,
    val arabic: String,      // Arabic name
    val governorate: String,
    val governorateArabic: String,
    val type: String = "",
    val suggestedRadiusKm: Double = 0.0,
    val hasListings: Boolean = false,
) {
    val wilayaCode get() = governorate
    val parentLabel get() = governorate
}
