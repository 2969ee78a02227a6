package tn.firstimmo.app

/** A place with its governorate, named in Latin and Arabic script. */
data class Place(
    val id: String,
    val name: String,
    val arabic: String,      // Arabic name
    val governorate: String,
    val governorateArabic: String,
)
