/*
 * Exercises AgencyApi directly against the stub server with no UI, one call at a time inside
 * runBlocking. Most tests first sign in through signedIn, which registers an account and asserts
 * success. They then call load so that catalog holds the listings that property looks up by id.
 * State that one instance persists, such as the session token, is checked by creating a second
 * instance on the same context.
 */
package tn.firstimmo.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgencyApiTest {
    @get:Rule val server = Server()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Registers with the given address. Registering again with the same address fails, as the
     * authentication test shows, so each test starts from a fresh stub.
     */
    private fun signedIn(email: String = "lina@example.tn") = AgencyApi(context).also { api ->
        runBlocking { assertTrue(api.perform { authenticate("Lina", email, "motdepasse-solide", true) }) }
    }

    /**
     * first throws NoSuchElementException when the id is absent, so load must have run before this
     * is called.
     */
    private fun property(api: AgencyApi, id: Int) = api.catalog.first { it.id == id }

    @Test
    fun loadFillsCatalogueAndRestoresSession() = runBlocking {
        signedIn()
        val api = AgencyApi(context)
        api.load()
        assertEquals(9, api.catalog.size)
        assertEquals(24, api.governorates.size)
        assertEquals(listOf(true, false), api.providers.map { it.enabled })
        assertEquals("lina@example.tn", api.user?.getString("email"))
    }

    @Test
    fun authenticateRegisterLoginAndWrongPassword() = runBlocking {
        signedIn()
        val api = AgencyApi(context)
        assertFalse(api.perform { authenticate("", "lina@example.tn", "mauvais-mot-de-passe", false) })
        assertEquals("E-mail ou mot de passe incorrect.", api.error)
        // The last argument chooses registering (true) or logging in (false). Login is accepted
        // with an empty name.
        assertFalse(api.perform { authenticate("Lina", "lina@example.tn", "motdepasse-solide", true) })
        assertEquals("Un compte existe déjà avec cet e-mail.", api.error)
        assertTrue(api.perform { authenticate("", "lina@example.tn", "motdepasse-solide", false) })
        assertTrue(api.authenticated)
    }

    @Test
    fun performDropsWhileBusyAndClearsSessionOn401() = runBlocking {
        val api = signedIn()
        val first = async { api.perform { delay(300) } }
        // yield lets the first block start and reach its delay, so perform is busy when the second
        // call arrives.
        yield()
        assertFalse(api.perform { })
        assertTrue(first.await())
        api.token = "expired"
        assertFalse(api.perform { refreshPrivate() })
        assertFalse(api.authenticated)
        // A new instance reads the token from storage, which shows that it was cleared on disk and
        // not only in memory.
        assertNull(AgencyApi(context).token)
    }

    @Test
    fun favoritesSearchesVisitsDraftsAndMessages() = runBlocking {
        val api = signedIn()
        api.load()
        val flat = property(api, 101)
        api.favorite(flat)
        assertEquals(setOf("101"), api.favoriteIds)
        api.favorite(flat)
        assertEquals(emptySet<String>(), api.favoriteIds)

        // The positional arguments follow SavedSearch's field order: transaction, city, type,
        // budget, rooms, area, governorate and placeId. maxArea is passed by name.
        val search = SavedSearch("Louer", "La Marsa", "Appartement", 3000, 2, 40, "Tunis", "la-marsa", maxArea = 200)
        api.saveSearch(search)
        assertEquals(listOf(search), api.searches.map { it.search })
        api.deleteSearch(search.encode())
        assertEquals(0, api.searches.size)

        api.requestVisit(flat)
        assertEquals(listOf(101), api.visits.map { it.propertyId })
        api.cancelVisit(flat)
        assertEquals(0, api.visits.size)

        api.saveDraft(ListingDraft(city = "Sousse"), null)
        val id = api.drafts.single().first
        api.saveDraft(ListingDraft(city = "Sfax", area = "90"), id)
        assertEquals(listOf(id to ListingDraft(city = "Sfax", area = "90")), api.drafts)

        api.send(flat, "Bonjour, est-il encore disponible ?")
        assertEquals("Appartement S+2 aux Berges du Lac", api.messages.single().title)
        // The message date must be today's date in ISO form.
        assertEquals(LocalDate.now().toString(), api.messages.single().date)
    }

    @Test
    fun staysTotalsOverlapAndAvailability() = runBlocking {
        val api = signedIn()
        api.load()
        val villa = property(api, 105)
        val checkin = LocalDate.now().plusDays(10)
        api.requestStay(villa, "$checkin", "${checkin.plusDays(4)}", 2)
        // 1000 over four nights works out at 250 a night.
        assertEquals(1000, api.stays.single().total)
        // Days 2 to 6 overlap days 0 to 4 of the first stay, so the second request fails with the
        // dates message.
        assertFalse(api.perform { requestStay(villa, "${checkin.plusDays(2)}", "${checkin.plusDays(6)}", 2) })
        assertEquals("Ces dates ne sont plus disponibles.", api.error)
        // Nights 1 to 3 fall inside the booked range, so 105 is taken and only 106 is left. With
        // six guests, neither listing fits.
        api.checkStays("${checkin.plusDays(1)}", "${checkin.plusDays(3)}", 2)
        assertEquals(setOf(106), api.availableStayIds)
        api.checkStays("${checkin.plusDays(1)}", "${checkin.plusDays(3)}", 6)
        assertEquals(emptySet<Int>(), api.availableStayIds)
        api.cancelStay(api.stays.single().id)
        assertEquals(0, api.stays.size)
        // After the cancellation, the same check for two guests includes 105 again.
        api.checkStays("${checkin.plusDays(1)}", "${checkin.plusDays(3)}", 2)
        assertEquals(setOf(105, 106), api.availableStayIds)
    }

    @Test
    fun areaAndLocationSearches() = runBlocking {
        // Runs without signing in, so area and location searches need no session.
        val api = AgencyApi(context)
        api.searchBounds(listOf(10.2, 36.8, 10.4, 36.95))
        assertEquals(setOf(101, 102, 103), api.areaIds)
        // areaBounds keeps the box as comma-joined text, the same form that a saved search's bbox
        // uses.
        assertEquals("10.2,36.8,10.4,36.95", api.areaBounds)
        api.searchPolygon(listOf(listOf(10.55, 36.35), listOf(10.7, 36.35), listOf(10.7, 36.5), listOf(10.55, 36.5)))
        assertEquals(setOf(106), api.areaIds)
        // A polygon search resets areaBounds to null, so only one kind of area is active at a
        // time.
        assertNull(api.areaBounds)
        api.searchLocation("Nabeul", "")
        assertEquals(setOf(105, 106), api.locationIds)
        // A placeId narrows the governorate: Tunis with gammarth gives only listing 103.
        api.searchLocation("Tunis", "gammarth")
        assertEquals(setOf(103), api.locationIds)
        val places = api.findPlaces("hammamet", "Nabeul")
        assertEquals(listOf("Hammamet", "Hammamet Nord", "Yasmine Hammamet"), places.map { it.label })
        assertEquals(listOf(false, true, true), places.map { it.hasListings })
        // Matching ignores letter case and accents, and an empty governorate searches every
        // governorate.
        assertEquals("Gammarth", api.findPlaces("GAMMÂRTH", "").single().label)
    }

    @Test
    fun providerSignInExpiresAndLogoutClears() = runBlocking {
        val api = AgencyApi(context)
        assertTrue(api.oauthStartUrl("google").contains("mobile_challenge="))
        val vault = SessionVault(context)
        vault.write("${System.currentTimeMillis() - 901_000}", "oauth-started")
        assertFalse(api.perform { exchangeMobileCode("code-1") })
        assertEquals("Connexion expirée. Recommencez avec Google ou Facebook.", api.error)
        api.oauthStartUrl("google")
        assertTrue(api.perform { exchangeMobileCode("code-1") })
        assertTrue(api.authenticated)
        assertTrue(api.perform { logout() })
        assertFalse(api.authenticated)
        // logout must also remove the token from the vault, not only the in-memory flag.
        assertNull(vault.read())
    }
}
