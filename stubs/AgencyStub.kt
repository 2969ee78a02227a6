// A stand-in for the agency API, which can't be had here: a small in-memory HTTP server on
// 127.0.0.1, written from what AgencyApi sends and reads. Its listings, governorates and places come
// from stubs/agency-data.json. Sign-in providers are a service that is not rebuilt: the stub only
// answers /auth/providers and /auth/mobile-exchange for them.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class AgencyStub(dataFile: File = File("stubs/agency-data.json")) {
    private class Failure(val status: Int, message: String) : Exception(message)
    private class User(val id: String, val email: String, val name: String, val password: String)

    private val data = JSONObject(dataFile.readText())
    val properties = data.getJSONArray("properties").objects()
    private val governorates = data.getJSONArray("governorates").objects()
    private val places = data.getJSONArray("places").objects()
    private val users = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, User>()
    private val favorites = mutableMapOf<String, MutableSet<Int>>()
    // Every record below carries the id of the user it belongs to under "user".
    private val visits = mutableListOf<JSONObject>()
    private val searches = mutableListOf<JSONObject>()
    private val drafts = mutableListOf<JSONObject>()
    private val messages = mutableListOf<JSONObject>()
    private val stays = mutableListOf<JSONObject>()
    private var nextId = 1
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}/api"

    fun start() = apply {
        server.createContext("/api") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            200 to synchronized(this) { route(exchange) }
        } catch (e: Failure) {
            e.status to JSONObject().put("error", e.message)
        } catch (e: Exception) {
            400 to JSONObject().put("error", "Requête invalide.")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JSONObject {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.removePrefix("/api").trimEnd('/')
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        when ("$method $path") {
            "GET /properties" -> return findProperties(query)
            "GET /governorates" -> return items(governorates)
            "GET /places" -> return findPlaces(query)
            "GET /auth/providers" -> return JSONObject().put("providers", JSONArray()
                .put(JSONObject().put("id", "google").put("enabled", true).put("start_url", "$url/auth/google/start"))
                .put(JSONObject().put("id", "facebook").put("enabled", false).put("start_url", "")))
            "POST /auth/register" -> return register(body)
            "POST /auth/login" -> {
                val user = users[body.optString("email").trim().lowercase()]
                if (user == null || user.password != body.optString("password")) throw Failure(401, "E-mail ou mot de passe incorrect.")
                return session(user)
            }
            "POST /auth/mobile-exchange" -> {
                val code = body.optString("code")
                if (code.isBlank() || body.optString("verifier").length < 43) throw Failure(400, "Code de connexion invalide.")
                val email = "$code@provider.example"
                return session(users.getOrPut(email) { User("u${nextId++}", email, "Compte $code", UUID.randomUUID().toString()) })
            }
        }
        val user = token?.let { sessions[it] } ?: throw Failure(401, "Session expirée. Connectez-vous à nouveau.")
        if (path == "/auth/me") return JSONObject().put("user", user.json())
        if (path == "/auth/logout") return JSONObject().also { sessions.remove(token) }
        val parts = path.trim('/').split("/")
        val id = parts.getOrNull(1)
        return when ("$method /${parts[0]}${if (id != null) "/id" else ""}") {
            "GET /favorites" -> JSONObject().put("items", JSONArray(favorites[user.id].orEmpty().map { JSONObject().put("id", it) }))
            "PUT /favorites/id" -> { favorites.getOrPut(user.id) { mutableSetOf() } += property(id!!.toInt()).getInt("id"); JSONObject() }
            "DELETE /favorites/id" -> { favorites[user.id]?.remove(id!!.toInt()); JSONObject() }
            "GET /visits" -> owned(visits, user)
            "POST /visits" -> add(visits, user, JSONObject().put("property_id", property(body.getInt("property_id")).getInt("id"))
                .put("status", "requested").put("preferred_date", body.optString("preferred_date")).put("note", body.optString("note")))
            "DELETE /visits/id" -> { record(visits, user, id!!).put("status", "cancelled"); JSONObject() }
            "GET /searches" -> owned(searches, user)
            "POST /searches" -> add(searches, user, JSONObject().put("name", body.optString("name")).put("criteria", body.getJSONObject("criteria")))
            "DELETE /searches/id" -> { searches.remove(record(searches, user, id!!)); JSONObject() }
            // The newest or last updated draft comes first.
            "GET /drafts" -> JSONObject().put("items", JSONArray(drafts.filter { it.getString("user") == user.id }.reversed()))
            "POST /drafts" -> add(drafts, user, draft(body))
            "PUT /drafts/id" -> {
                drafts.remove(record(drafts, user, id!!))
                add(drafts, user, draft(body).put("id", id))
            }
            "GET /messages" -> owned(messages, user)
            "POST /messages" -> {
                val message = body.optString("body").trim()
                if (message.length < 10) throw Failure(400, "Votre message est trop court.")
                add(messages, user, JSONObject().put("property_title", property(body.getInt("property_id")).getString("title"))
                    .put("body", message).put("created_at", java.time.OffsetDateTime.now().toString()))
            }
            "GET /stays" -> owned(stays, user)
            "POST /stays" -> requestStay(user, body)
            "DELETE /stays/id" -> { record(stays, user, id!!).put("status", "cancelled"); JSONObject() }
            else -> throw Failure(404, "Ressource introuvable.")
        }
    }

    private fun register(body: JSONObject): JSONObject {
        val email = body.optString("email").trim().lowercase()
        if ("@" !in email) throw Failure(400, "Adresse e-mail invalide.")
        if (body.optString("password").length < 12) throw Failure(400, "Le mot de passe doit contenir au moins 12 caractères.")
        if (email in users) throw Failure(409, "Un compte existe déjà avec cet e-mail.")
        val user = User("u${nextId++}", email, body.optString("name").trim(), body.optString("password"))
        users[email] = user
        return session(user)
    }

    private fun session(user: User): JSONObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return JSONObject().put("token", token).put("user", user.json())
    }

    private fun User.json() = JSONObject().put("id", id).put("email", email).put("name", name)

    private fun findProperties(query: Map<String, String>): JSONObject {
        val found = when {
            "bbox" in query -> {
                val (west, south, east, north) = query.getValue("bbox").split(",").map { it.toDouble() }
                properties.filter { it.getDouble("lng") in west..east && it.getDouble("lat") in south..north }
            }
            "polygon" in query -> {
                val points = JSONArray(query.getValue("polygon")).let { a -> (0 until a.length()).map { a.getJSONArray(it) } }
                if (points.size < 3) throw Failure(400, "La zone dessinée doit avoir au moins trois points.")
                properties.filter { inside(it.getDouble("lng"), it.getDouble("lat"), points) }
            }
            "governorate" in query -> {
                val governorate = governorates.firstOrNull { g -> listOf("id", "name", "name_ar").any { g.getString(it) == query["governorate"] } }
                    ?: throw Failure(404, "Gouvernorat inconnu.")
                properties.filter {
                    it.getString("governorate_id") == governorate.getString("id") &&
                        (query["place_id"].isNullOrBlank() || it.optString("place_id") == query["place_id"])
                }
            }
            "checkin" in query -> {
                val checkin = LocalDate.parse(query["checkin"])
                val checkout = LocalDate.parse(query["checkout"])
                if (!checkout.isAfter(checkin)) throw Failure(400, "Le départ doit être après l’arrivée.")
                val guests = query["guests"]?.toInt() ?: 1
                properties.filter {
                    it.getString("transaction") == "stay" && it.getInt("max_guests") >= guests && !booked(it.getInt("id"), checkin, checkout)
                }
            }
            else -> return items(properties)
        }
        return JSONObject().put("items", JSONArray(found.map { JSONObject().put("id", it.getInt("id")) }))
    }

    // Even-odd rule: a point is inside when a ray from it crosses the polygon's edges an odd number of times.
    private fun inside(x: Double, y: Double, points: List<JSONArray>): Boolean {
        var result = false
        for (i in points.indices) {
            val (x1, y1) = points[i].let { it.getDouble(0) to it.getDouble(1) }
            val (x2, y2) = points[(i + 1) % points.size].let { it.getDouble(0) to it.getDouble(1) }
            if ((y1 > y) != (y2 > y) && x < (x2 - x1) * (y - y1) / (y2 - y1) + x1) result = !result
        }
        return result
    }

    private fun booked(propertyId: Int, checkin: LocalDate, checkout: LocalDate) = stays.any {
        it.getInt("property_id") == propertyId && it.getString("status") != "cancelled" &&
            LocalDate.parse(it.getString("checkin")).isBefore(checkout) && checkin.isBefore(LocalDate.parse(it.getString("checkout")))
    }

    private fun findPlaces(query: Map<String, String>): JSONObject {
        val text = plain(query["q"].orEmpty())
        val governorate = query["governorate"].orEmpty()
        val found = places.filter { plain(it.getString("name")).contains(text) && (governorate.isBlank() || it.getString("governorate") == governorate) }
            .take(query["limit"]?.toIntOrNull() ?: 30)
            .map { place ->
                val parent = governorates.first { it.getString("name") == place.getString("governorate") }
                JSONObject(place.toString()).put("governorate_ar", parent.getString("name_ar"))
                    .put("has_listings", properties.any { it.optString("place_id") == place.getString("id") })
            }
        return JSONObject().put("items", JSONArray(found))
    }

    private fun plain(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

    private fun requestStay(user: User, body: JSONObject): JSONObject {
        val property = property(body.getInt("property_id"))
        if (property.getString("transaction") != "stay") throw Failure(400, "Ce bien ne se loue pas à la nuit.")
        val checkin = runCatching { LocalDate.parse(body.getString("checkin")) }.getOrNull()
        val checkout = runCatching { LocalDate.parse(body.getString("checkout")) }.getOrNull()
        if (checkin == null || checkout == null || checkin.isBefore(LocalDate.now())) throw Failure(400, "Sélectionnez des dates valides.")
        val nights = ChronoUnit.DAYS.between(checkin, checkout)
        if (nights < property.getInt("min_nights")) throw Failure(400, "Séjour minimum : ${property.getInt("min_nights")} nuits.")
        if (body.optInt("guests") !in 1..property.getInt("max_guests")) throw Failure(400, "Nombre de voyageurs trop élevé pour ce logement.")
        if (booked(property.getInt("id"), checkin, checkout)) throw Failure(409, "Ces dates ne sont plus disponibles.")
        return add(stays, user, JSONObject().put("property_id", property.getInt("id")).put("checkin", checkin.toString())
            .put("checkout", checkout.toString()).put("guests", body.getInt("guests"))
            .put("total_price", nights * property.getInt("nightly_price")).put("status", "requested")
            .put("property", JSONObject().put("title", property.getString("title"))))
    }

    private fun draft(body: JSONObject) = JSONObject(body, arrayOf("title", "type", "transaction", "city", "address", "area", "price", "description"))

    private fun property(id: Int) = properties.firstOrNull { it.getInt("id") == id } ?: throw Failure(404, "Bien introuvable.")

    private fun owned(list: List<JSONObject>, user: User) = JSONObject().put("items", JSONArray(list.filter { it.getString("user") == user.id }))

    private fun record(list: List<JSONObject>, user: User, id: String) =
        list.firstOrNull { it.getString("id") == id && it.getString("user") == user.id } ?: throw Failure(404, "Ressource introuvable.")

    private fun add(list: MutableList<JSONObject>, user: User, item: JSONObject): JSONObject {
        if (!item.has("id")) item.put("id", "${nextId++}")
        list += item.put("user", user.id)
        return JSONObject().put("id", item.getString("id"))
    }

    private fun items(list: List<JSONObject>) = JSONObject().put("items", JSONArray(list))

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
