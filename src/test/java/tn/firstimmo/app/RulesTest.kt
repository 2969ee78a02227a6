/*
 * Checks the app's pure text and parsing helpers on the JVM, with no Android runtime: translation
 * lookup, draft encoding, range captions and parsing of map-page messages. The translation test
 * depends on its own order, because each registerTranslation call adds entries that the later
 * assertions then look up.
 */
package tn.firstimmo.app

import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    @Test
    fun translateOrder() {
        assertEquals("Filtres", translate("Filtres", "fr"))
        assertEquals("Filters", translate("Filtres", "en"))
        assertEquals("فلترة", translate("Filtres", "ar-TN"))
        // Registered content is looked up before the built-in phrases.
        registerTranslation("Villa", "Registered villa", "")
        assertEquals("Registered villa", translate("Villa", "en"))
        assertEquals("Villa", translate("Villa", "ar-TN"))
        // Fragments: the longest key first, so "biens" is not turned into "propertys".
        assertEquals("3 properties", translate("3 biens", "en"))
        // Keys under four characters apply only as exact matches.
        registerTranslation("Lac", "Lake", "")
        assertEquals("Lake", translate("Lac", "en"))
        assertEquals("Vue Lacustre", translate("Vue Lacustre", "en"))
        // Text that contains no known key at all comes back unchanged.
        assertEquals("Texte inconnu", translate("Texte inconnu", "en"))
    }

    @Test
    fun listingDraftDecode() {
        val draft = ListingDraft("Villa", "Louer", "Sousse", "Kantaoui", "120", "2500", "Belle villa")
        assertEquals(draft, ListingDraft.decode(draft.encode()))
        // Text that is not JSON gives the default draft instead of an exception.
        assertEquals(ListingDraft(), ListingDraft.decode("pas du json"))
        assertEquals(ListingDraft(), ListingDraft.decode("""{"transaction":"Louer","city":"Sousse"}"""))
        assertEquals(ListingDraft(city = ""), ListingDraft.decode("""{"type":"Appartement","transaction":"Vendre"}"""))
    }

    @Test
    fun rangeCaptions() {
        // For area, the transaction leaves the caption unchanged, and only the language changes
        // the label and the space before the colon.
        assertEquals("Surface : 10–200 m²", rangeCaption("area", 10, 200, "Louer", "fr"))
        assertEquals("Area: 10–200 m²", rangeCaption("area", 10, 200, "Séjour", "en"))
        // For price, the transaction picks the period: Louer adds per month and Séjour adds per
        // night.
        assertEquals("Budget : 0–900 TND / mois", rangeCaption("price", 0, 900, "Louer", "fr"))
        assertEquals("Budget: 0–900 TND / night", rangeCaption("price", 0, 900, "Séjour", "en"))
        assertEquals("الميزانية: من 0 لـ 900 دينار / شهر", rangeCaption("price", 0, 900, "Louer", "ar-TN"))
        // Acheter adds no period, and English groups the thousands with commas, so 1_500_000 shows
        // as 1,500,000.
        assertEquals("Budget: 0–1,500,000 TND", rangeCaption("price", 0, 1_500_000, "Acheter", "en"))
    }

    @Test
    fun mapPageMessages() {
        // Bounds parse as a flat list of four numbers and a polygon as a list of coordinate pairs,
        // in the order they are sent.
        assertEquals(listOf(10.1, 36.8, 10.3, 36.9), mapBoundsFromJson("[10.1,36.8,10.3,36.9]"))
        assertEquals(listOf(listOf(10.1, 36.8), listOf(10.2, 36.9)), mapPolygonFromJson("[[10.1,36.8],[10.2,36.9]]"))
        // Input that is not JSON, or a point with only one coordinate, gives an empty list and
        // does not throw.
        assertEquals(emptyList<Double>(), mapBoundsFromJson("pas une zone"))
        assertEquals(emptyList<List<Double>>(), mapPolygonFromJson("[[10.1]]"))
    }
}
