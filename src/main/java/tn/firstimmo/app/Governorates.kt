package tn.firstimmo.app

/** The 24 governorates of Tunisia, spelt in French as the agency API names them. */
val GOVERNORATES = listOf(
    "Ariana", "Béja", "Ben Arous", "Bizerte", "Gabès", "Gafsa", "Jendouba", "Kairouan",
    "Kasserine", "Kébili", "Le Kef", "Mahdia", "Manouba", "Médenine", "Monastir", "Nabeul",
    "Sfax", "Sidi Bouzid", "Siliana", "Sousse", "Tataouine", "Tozeur", "Tunis", "Zaghouan",
)

fun String.localizedPlace(language: String) = translate(this, language)
