/*
 * Keeps the client-side state of the property app in sync with its REST API and exposes it as
 * Compose state. Public suspend methods call request, which runs agencyApiRequest on the IO
 * dispatcher, and then map the JSON "items" arrays into property, visit, search, draft, message
 * and stay models. load fetches the public catalog and governorates, and also the user and private
 * data when a stored token exists. A session comes from authenticate or from the OAuth pair
 * oauthStartUrl then exchangeMobileCode. Each account mutation ends with refreshPrivate, and
 * perform wraps an action with a busy guard and error text, clearing the session on a 401.
 */
package tn.firstimmo.app

import android.content.Context
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class AgencyApi(context: Context) {
    /**
     * The vault persists the session token under its default key and the OAuth verifier and start
     * time under named keys, so they survive process restarts.
     */
    private val vault = SessionVault(context)
    /**
     * Starts from the persisted token, so load can restore the user without a new login. A null
     * here skips the /auth/me call.
     */
    var token: String? = vault.read()
    var locale: String = "fr"

    /**
     * Each observable field below has a private setter, so only this class's methods change what
     * Compose screens see.
     */
    var user by mutableStateOf<JSONObject?>(null); private set
    var catalog by mutableStateOf(listOf<Property>()); private set
    var catalogLoaded by mutableStateOf(false); private set
    var favoriteIds by mutableStateOf(setOf<String>()); private set
    var visits by mutableStateOf(listOf<RemoteVisit>()); private set
    var searches by mutableStateOf(listOf<RemoteSearch>()); private set
    /**
     * Each draft is paired with its server id. saveDraft and refreshPrivate keep this list keyed
     * by that id.
     */
    var drafts by mutableStateOf(listOf<Pair<String, ListingDraft>>()); private set
    var messages by mutableStateOf(listOf<Inquiry>()); private set
    var stays by mutableStateOf(listOf<RemoteStay>()); private set
    var governorates by mutableStateOf(listOf<Governorate>()); private set
    // Zone filter (null = no filter).
    var areaIds by mutableStateOf<Set<Int>?>(null); private set
    // The polygon / bounding box behind the current area filter.
    var areaPolygon by mutableStateOf<String?>(null); private set
    /**
     * areaBounds and areaPolygon are exclusive: searchBounds clears the polygon and searchPolygon
     * clears the bounds.
     */
    var areaBounds by mutableStateOf<String?>(null); private set
    // Property ids in the selected governorate + place, null = unfiltered.
    var locationIds by mutableStateOf<Set<Int>?>(null); private set
    // Stays available for the selected dates/guests (ids). null = no date search.
    var availableStayIds by mutableStateOf<Set<Int>?>(null); private set
    /**
     * Both providers start disabled with a blank start URL. refreshProviders restores exactly this
     * list when the provider call fails.
     */
    var providers by mutableStateOf(listOf(AuthProvider("google", false, ""), AuthProvider("facebook", false, "")))
        private set
    var loading by mutableStateOf(false); private set
    var busy by mutableStateOf(false); private set
    var error by mutableStateOf(""); private set
    /**
     * Derived from user rather than token, so a token whose /auth/me call returned no user counts
     * as signed out.
     */
    val authenticated get() = user != null

    /**
     * Switching to Dispatchers.IO lets callers invoke these suspend methods from the main thread
     * without blocking it on network I/O.
     */
    private suspend fun request(path: String, method: String = "GET", body: JSONObject? = null): JSONObject =
        withContext(Dispatchers.IO) {
            agencyApiRequest(this@AgencyApi, path, method, body)
        }

    /**
     * A response without an "items" array yields an empty array, so the mappers below produce
     * empty lists instead of failing.
     */
    private fun items(json: JSONObject) = json.optJSONArray("items") ?: JSONArray()

    /**
     * Required fields (id, title, city, district, price, area, rooms, type) use getX, so a listing
     * missing one throws a JSONException. In load that exception is caught and reported through
     * friendly's generic message.
     */
    private fun property(j: JSONObject): Property {
        val images = j.optJSONArray("images") ?: JSONArray()
        val features = j.optJSONArray("features") ?: JSONArray()
        // Register the French/English/Arabic variants of the listing strings for translation.
        registerTranslation(j.getString("title"), j.optString("title_en"), j.optString("title_ar"))
        // A missing description registers an empty string with its variants.
        registerTranslation(j.optString("description"), j.optString("description_en"), j.optString("description_ar"))
        val featuresEn = j.optJSONArray("features_en"); val featuresAr = j.optJSONArray("features_ar")
        for (i in 0 until features.length()) {
            // Translations are matched by index. A features_en or features_ar array that is absent
            // or shorter supplies "" for the missing positions.
            registerTranslation(features.getString(i), featuresEn?.optString(i) ?: "", featuresAr?.optString(i) ?: "")
        }
        return Property(
            id = j.getInt("id"),
            title = j.getString("title"),
            city = j.getString("city"),
            district = j.getString("district"),
            price = j.getInt("price"),
            area = j.getInt("area"),
            rooms = j.getInt("rooms"),
            type = j.getString("type"),
            rent = j.optBoolean("rent"),
            images = (0 until images.length()).map { images.getString(it) }
                .ifEmpty { listOfNotNull(j.optString("image_url").ifBlank { null }) },
            description = j.optString("description"),
            features = (0 until features.length()).map { features.getString(it) },
            transaction = j.optString("transaction").ifBlank { if (j.optBoolean("rent")) "rent" else "buy" },
            nightlyPrice = j.optInt("nightly_price", 0),
            maxGuests = j.optInt("max_guests", 1),
            minNights = j.optInt("min_nights", 1),
            governorate = j.optString("governorate"),
            governorateId = j.optString("governorate_id"),
            placeId = j.optString("place_id"),
            lat = j.optDouble("lat"),
            lng = j.optDouble("lng"),
        )
    }

    /**
     * Array entries that are not JSON objects are skipped silently rather than failing the whole
     * list.
     */
    private fun JSONArray.objects() = (0 until length()).mapNotNull { optJSONObject(it) }

    /**
     * ApiFailure messages are shown to the user as they are. Every other exception, including JSON
     * parse errors, gets the generic connection message.
     */
    private fun friendly(e: Exception) = when (e) {
        is ApiFailure -> e.message ?: "Action impossible."
        else -> "Connexion au serveur impossible. Vérifiez votre connexion et réessayez."
    }

    /**
     * Clears the token both in memory and in the vault, plus all per-user lists. The catalog,
     * governorates and the area, location and stay-date filters are left untouched.
     */
    private fun sessionLost() {
        token = null
        vault.write(null)
        user = null
        favoriteIds = emptySet()
        visits = emptyList()
        searches = emptyList()
        drafts = emptyList()
        messages = emptyList()
        stays = emptyList()
    }

    /**
     * Returns false without running the action when another perform call is in progress. Errors
     * are caught, never rethrown, and turned into the error text. An action may set error itself
     * and return normally; that text survives, because error is cleared only before the action.
     */
    suspend fun perform(action: suspend AgencyApi.() -> Unit): Boolean {
        if (busy) return false
        busy = true
        error = ""
        try {
            action()
            return true
        } catch (e: Exception) {
            if (e is ApiFailure && e.status == 401) sessionLost()
            error = friendly(e)
            return false
        } finally {
            busy = false
        }
    }

    /**
     * The catalog is stored and catalogLoaded set before governorates are requested, so a later
     * failure still leaves the listings usable. On a 401 the session is cleared but error stays
     * empty, so an expired token silently yields a signed-out state.
     */
    suspend fun load() {
        loading = true
        error = ""
        try {
            val payload = request("/properties")
            catalog = items(payload).objects().map { property(it) }
            catalogLoaded = true
            governorates = items(request("/governorates")).objects().map {
                registerTranslation(it.getString("name"), it.getString("name"), it.optString("name_ar"))
                Governorate(it.optString("id"), it.getString("name"), it.optString("name_ar"))
            }
            // refreshProviders swallows its own failures, so it never aborts the rest of load.
            refreshProviders()
            if (token != null) {
                user = request("/auth/me").optJSONObject("user")
                if (user != null) refreshPrivate()
            }
        } catch (e: Exception) {
            if (e is ApiFailure && e.status == 401) sessionLost() else error = friendly(e)
        } finally {
            loading = false
        }
    }

    /**
     * The email and name are trimmed, but the password is sent exactly as typed.
     */
    suspend fun authenticate(name: String, email: String, password: String, register: Boolean) {
        val body = JSONObject().put("email", email.trim()).put("password", password)
        if (register) body.put("name", name.trim())
        val path = if (register) "/auth/register" else "/auth/login"
        val response = request(path, "POST", body)
        token = response.getString("token")
        // The token is persisted before the private refresh, so the login is kept even if later
        // loading fails.
        vault.write(token)
        user = response.getJSONObject("user")
        try {
            refreshPrivate()
        } catch (secondary: Exception) {
            // A 401 right after login means the new token is unusable, so the session is wiped and
            // the failure propagates. Any other failure keeps the user signed in and only sets a
            // warning.
            if (secondary is ApiFailure && secondary.status == 401) {
                sessionLost()
                throw secondary
            }
            error = "Compte connecté. Certaines données n’ont pas pu être actualisées. Réessayez avec le bouton d’actualisation."
        }
    }

    /**
     * Accepts three response shapes: a "providers" array of objects with an "id", a "providers"
     * object keyed by provider id, or provider objects at the top level. For example,
     * {"google":{"enabled":true,"start_url":"u"}} yields google enabled and facebook disabled with
     * a blank URL.
     */
    suspend fun refreshProviders() {
        try {
            val response = request("/auth/providers")
            val array = response.optJSONArray("providers")
            val keyed = response.optJSONObject("providers")
            providers = listOf("google", "facebook").map { id ->
                val item = array?.objects()?.firstOrNull { it.optString("id") == id }
                    ?: (keyed ?: response).optJSONObject(id) ?: JSONObject()
                AuthProvider(id, item.optBoolean("enabled"), item.optString("start_url"))
            }
        } catch (_: Exception) {
            providers = listOf(AuthProvider("google", false, ""), AuthProvider("facebook", false, ""))
        }
    }

    suspend fun exchangeMobileCode(code: String) {
        // The verifier must come from an earlier oauthStartUrl call on this device. Without it the
        // exchange is refused before any network call.
        val verifier = vault.read("oauth-verifier")
            ?: throw ApiFailure(400, "Connexion expirée. Recommencez avec Google ou Facebook.")
        val startedAt = vault.read("oauth-started")?.toLongOrNull() ?: 0L
        // The flow is valid for 900000 ms (15 minutes). A missing start time becomes 0, so the
        // elapsed time is huge and the flow is rejected. A clock set back before the start gives a
        // negative value, which is also rejected.
        if (System.currentTimeMillis() - startedAt !in 0..900_000) {
            vault.write(null, "oauth-verifier")
            vault.write(null, "oauth-started")
            throw ApiFailure(400, "Connexion expirée. Recommencez avec Google ou Facebook.")
        }
        val response = try {
            request(
                "/auth/mobile-exchange",
                "POST",
                JSONObject().put("code", code).put("verifier", verifier),
            )
        } finally {
            vault.write(null, "oauth-verifier")
            vault.write(null, "oauth-started")
        }
        token = response.getString("token")
        vault.write(token)
        user = response.getJSONObject("user")
        try {
            refreshPrivate()
        } catch (secondary: Exception) {
            if (secondary is ApiFailure && secondary.status == 401) {
                sessionLost()
                throw secondary
            }
            error = "Compte connecté. Certaines données n’ont pas pu être actualisées. Réessayez avec le bouton d’actualisation."
        }
    }

    /**
     * Builds a PKCE S256 challenge. 32 random bytes become a 43-character unpadded base64url
     * verifier, and the challenge is the base64url SHA-256 of that verifier's ASCII bytes. The
     * verifier and start time are stored for exchangeMobileCode. Calling this again replaces any
     * earlier pending verifier.
     */
    fun oauthStartUrl(provider: String): String {
        require(provider in listOf("google", "facebook"))
        val verifierBytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val verifier = Base64.encodeToString(
            verifierBytes,
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING,
        )
        val challenge = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING,
        )
        vault.write(verifier, "oauth-verifier")
        vault.write(System.currentTimeMillis().toString(), "oauth-started")
        return "https://realty.example/api/auth/$provider/start" +
            "?client=android&mobile_challenge=$challenge"
    }

    /**
     * The local session and any pending OAuth state are cleared in finally, even when the server
     * call fails. That failure is replaced by a 503 ApiFailure whose message tells the user the
     * device is signed out anyway.
     */
    suspend fun logout() {
        try {
            request("/auth/logout", "POST", JSONObject())
        } catch (_: Exception) {
            throw ApiFailure(503, "Vous êtes déconnecté de cet appareil. La fermeture de la session sur le serveur n’a pas pu être confirmée.")
        } finally {
            sessionLost()
            vault.write(null, "oauth-verifier")
            vault.write(null, "oauth-started")
        }
    }

    /**
     * The requests run one after another and each result is assigned as soon as it arrives. If one
     * call fails, the lists before it are already updated, the lists after it keep their old
     * values, and the exception propagates to the caller.
     */
    suspend fun refreshPrivate() {
        // Favorite ids are kept as strings, so favorite and the screens compare them using
        // Property.id.toString().
        favoriteIds = items(request("/favorites")).objects().map { it.getInt("id").toString() }.toSet()
        visits = items(request("/visits")).objects().map {
            RemoteVisit(it.getString("id"), it.getInt("property_id"), it.optString("status", "requested"), it.optString("preferred_date"))
        }.filter { it.status != "cancelled" }
        // Saved searches without a criteria object are dropped. The mappings below are the inverse
        // of saveSearch: "rent" becomes "Louer", "stay" becomes "Séjour", anything else becomes
        // "Acheter", and blank city or type become the catch-all labels.
        searches = items(request("/searches")).objects().mapNotNull { item ->
            val c = item.optJSONObject("criteria") ?: return@mapNotNull null
            // Rebuild the full saved search from its stored criteria.
            RemoteSearch(item.getString("id"), SavedSearch(
                transaction = when (c.optString("transaction")) { "rent" -> "Louer"; "stay" -> "Séjour"; else -> "Acheter" },
                city = c.optString("city").ifBlank { "Toute la Tunisie" },
                type = c.optString("type").ifBlank { "Tous" },
                budget = c.optInt("maxPrice", 1_500_000),
                rooms = c.optInt("minRooms", 0),
                area = c.optInt("minArea", 0),
                governorate = c.optString("governorate"),
                placeId = c.optString("place_id"),
                checkin = c.optString("checkin"),
                checkout = c.optString("checkout"),
                guests = c.optInt("guests", 1),
                minPrice = c.optInt("minPrice", 0),
                maxArea = c.optInt("maxArea", 1_000_000),
                polygon = c.optJSONArray("polygon")?.toString() ?: c.optString("polygon").let { if (it.startsWith("[")) it else "" },
                bbox = c.optString("bbox"),
            ))
        }
        // A zero or missing area or price becomes an empty field, matching saveDraft, which sends
        // 0 for text that does not parse as a number.
        drafts = items(request("/drafts")).objects().map {
            it.getString("id") to ListingDraft(
                type = it.optString("type", "Appartement"),
                transaction = if (it.optString("transaction") == "rent") "Louer" else "Vendre",
                city = it.optString("city"),
                address = it.optString("address"),
                area = it.optInt("area").takeIf { item -> item != 0 }?.toString() ?: "",
                price = it.optInt("price").takeIf { item -> item != 0 }?.toString() ?: "",
                description = it.optString("description"),
            )
        }
        // Only the first ten characters of created_at are kept. A missing title shows the fixed
        // fallback label.
        messages = items(request("/messages")).objects().map {
            Inquiry(it.optString("property_title", "Votre bien"), it.getString("body"), it.optString("created_at").take(10))
        }
        stays = items(request("/stays")).objects().map {
            RemoteStay(it.getString("id"), it.getInt("property_id"), it.getString("checkin").take(10), it.getString("checkout").take(10),
                it.getInt("guests"), it.getInt("total_price"), it.getString("status"), it.optJSONObject("property")?.optString("title") ?: "")
        }.filter { it.status != "cancelled" }
    }

    /**
     * The HTTP method follows the current favoriteIds: DELETE when the id is already a favorite,
     * otherwise PUT. The call therefore toggles against the last refreshed state.
     */
    suspend fun favorite(p: Property) { request("/favorites/${p.id}", if (favoriteIds.contains(p.id.toString())) "DELETE" else "PUT"); refreshPrivate() }
    /**
     * "Toute la Tunisie" and "Tous" are sent as empty strings. refreshPrivate maps those back to
     * the same labels, so a search survives the round trip.
     */
    suspend fun saveSearch(q: SavedSearch) {
        val criteria = JSONObject()
            .put("transaction", when (q.transaction) { "Louer" -> "rent"; "Séjour" -> "stay"; else -> "buy" })
            .put("city", if (q.city == "Toute la Tunisie") "" else q.city)
            .put("type", if (q.type == "Tous") "" else q.type)
            .put("maxPrice", q.budget).put("minRooms", q.rooms).put("minArea", q.area)
            .put("governorate", q.governorate).put("place_id", q.placeId)
            .put("checkin", q.checkin).put("checkout", q.checkout).put("guests", q.guests)
            .put("minPrice", q.minPrice).put("maxArea", q.maxArea)
            .put("bbox", q.bbox).put("polygon", q.polygon)
        request("/searches", "POST", JSONObject().put("name", "${q.transaction} · ${q.city}").put("criteria", criteria)); refreshPrivate()
    }
    /**
     * Finds the search whose encode() output equals raw. If nothing matches, no DELETE is sent,
     * but the private data is still refreshed.
     */
    suspend fun deleteSearch(raw: String) { searches.firstOrNull { it.search.encode() == raw }?.let { request("/searches/${it.id}", "DELETE") }; refreshPrivate() }

    suspend fun requestVisit(p: Property) {
        val body = JSONObject().put("property_id", p.id).put("note", "Demande de visite depuis l’application Android.")
        request("/visits", "POST", body); refreshPrivate()
    }
    /**
     * Targets the first visit for this property. Cancelled visits were already filtered out by
     * refreshPrivate.
     */
    suspend fun cancelVisit(p: Property) { visits.firstOrNull { it.propertyId == p.id }?.let { request("/visits/${it.id}", "DELETE") }; refreshPrivate() }

    suspend fun saveDraft(d: ListingDraft, id: String?) {
        val body = JSONObject().put("title", "${d.type} · ${d.city.ifBlank { "Mon bien" }}")
            .put("type", d.type).put("transaction", if (d.transaction == "Louer") "rent" else "sell")
            .put("city", d.city).put("address", d.address).put("area", d.area.toIntOrNull() ?: 0)
            .put("price", d.price.toIntOrNull() ?: 0).put("description", d.description)
        // POST creates a new draft and PUT updates the given id. Either way the server's returned
        // id is used from here on.
        val saved = request(if (id == null) "/drafts" else "/drafts/$id", if (id == null) "POST" else "PUT", body).getString("id")
        // The draft is moved to the front under its saved id, replacing any older entry with that
        // id, so the list is current even if refreshPrivate then fails.
        drafts = listOf(saved to d) + drafts.filterNot { it.first == saved }; refreshPrivate()
    }

    suspend fun send(p: Property, body: String) { request("/messages", "POST", JSONObject().put("property_id", p.id).put("body", body)); refreshPrivate() }

    // Governorate or place name suggestions.
    suspend fun findPlaces(query: String, governorate: String): List<Place> {
        // Both query values are URL-encoded, so spaces or Arabic characters in a name stay inside
        // their parameter.
        fun enc(v: String) = URLEncoder.encode(v, "UTF-8")
        val path = "/places?q=${enc(query)}&governorate=${enc(governorate)}&limit=30"
        return items(request(path)).objects().map {
            registerTranslation(it.getString("name"), it.getString("name"), it.optString("name_ar"))
            Place(it.optString("id"), it.getString("name"), it.optString("name_ar"), it.optString("governorate"), it.optString("governorate_ar"),
                it.optString("type"), it.optDouble("radius_km", 0.0), it.optBoolean("has_listings"))
        }
    }

    // Server-side bbox: ask the API which property ids fall inside the view.
    suspend fun searchBounds(bbox: List<Double>) {
        // The coordinates are joined in the given order. For example, [10.1, 36.7, 10.3, 36.9]
        // becomes "10.1,36.7,10.3,36.9". That same text is sent and stored in areaBounds.
        val raw = bbox.joinToString(",")
        areaIds = items(request("/properties?bbox=$raw")).objects().map { it.getInt("id") }.toSet()
        areaBounds = raw; areaPolygon = null
    }
    // Server-side polygon: ask the API which property ids fall inside the drawn zone.
    suspend fun searchPolygon(points: List<List<Double>>) {
        // The nested point lists become JSON array text, which is URL-encoded only for the query.
        // The stored areaPolygon keeps the unencoded text, the "["-prefixed form refreshPrivate
        // accepts for saved searches.
        val raw = JSONArray(points).toString()
        areaIds = items(request("/properties?polygon=${URLEncoder.encode(raw, "UTF-8")}")).objects().map { it.getInt("id") }.toSet()
        areaPolygon = raw; areaBounds = null
    }
    /**
     * Resetting all three area fields to null removes the zone filter entirely.
     */
    fun clearArea() { areaIds = null; areaPolygon = null; areaBounds = null }

    // Set the governorate + place location filter.
    suspend fun searchLocation(governorate: String, placeId: String) {
        // Replaces any previous location filter with the server's matching ids. An empty result
        // gives an empty set, which is different from null, the unfiltered state.
        locationIds = items(request("/properties?governorate=${URLEncoder.encode(governorate, "UTF-8")}&place_id=${URLEncoder.encode(placeId, "UTF-8")}")).objects().map { it.getInt("id") }.toSet()
    }
    fun clearLocation() { locationIds = null }

    // Stay availability: which stays are free for these dates/guests (server-side).
    suspend fun checkStays(checkin: String, checkout: String, guests: Int) {
        // The dates and guest count go into the query as given, without URL encoding.
        availableStayIds = items(request("/properties?transaction=stay&checkin=$checkin&checkout=$checkout&guests=$guests")).objects().map { it.getInt("id") }.toSet()
    }
    /**
     * Setting this back to null means no date search is active.
     */
    fun clearStayDates() { availableStayIds = null }

    // Stay booking.
    suspend fun requestStay(p: Property, checkin: String, checkout: String, guests: Int) {
        val body = JSONObject().put("property_id", p.id).put("checkin", checkin).put("checkout", checkout)
            .put("guests", guests).put("note", "Demande depuis Android.")
        // Booking sends a fixed note. The refresh then adds the new stay to stays.
        request("/stays", "POST", body); refreshPrivate()
    }
    /**
     * After cancelling, the refresh drops the stay because cancelled stays are filtered out.
     */
    suspend fun cancelStay(id: String) { request("/stays/$id", "DELETE"); refreshPrivate() }
}
