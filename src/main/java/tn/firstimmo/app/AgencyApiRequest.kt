/*
 * Sends one JSON request to the agency service and returns the parsed reply, or throws ApiFailure
 * for any status outside 200..299. The locale and the optional bearer token come from the
 * AgencyApi passed in, and the connection is always released afterwards.
 */
package tn.firstimmo.app

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

fun agencyApiRequest(
    api: AgencyApi,
    path: String,
    method: String,
    body: JSONObject?,
): JSONObject {
    // The base address is read from the agency.api system property and path is appended directly,
    // with no separator added.
    val endpoint = URL(System.getProperty("agency.api", "https://agency-api.example/api") + path)
    val connection = endpoint.openConnection() as HttpURLConnection
    try {
        connection.apply {
            requestMethod = method
            connectTimeout = 15_000
            readTimeout = 20_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Accept-Language", api.locale)
            if (method != "GET") {
                setRequestProperty("Content-Type", "application/json")
            }
            api.token?.let { setRequestProperty("Authorization", "Bearer $it") }
        }
        // Non-GET requests always send a JSON body, an empty one if none is given.
        val requestBody = if (method == "GET") body else body ?: JSONObject()
        if (requestBody != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(requestBody.toString().toByteArray()) }
        }
        val status = connection.responseCode
        // Error responses are read from errorStream, which can be null, so the safe calls turn
        // that case into empty text.
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        // Blank or non-JSON text becomes an empty object, so a 503 with an HTML page throws
        // ApiFailure(503, "Service indisponible (503).").
        val json = runCatching { JSONObject(text.ifBlank { "{}" }) }.getOrDefault(JSONObject())
        if (status !in 200..299) throw ApiFailure(status, json.optString("error", "Service indisponible ($status)."))
        return json
    } finally {
        connection.disconnect()
    }
}
