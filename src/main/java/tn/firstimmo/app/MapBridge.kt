/*
 * Links the map page in a WebView to the app. MapWebViewClient limits navigation and reports a
 * failed main-page load through a shared Compose state. MapJsBridge receives JSON strings from
 * page script, turns them into lists with the two parsers and hands them to the callbacks given at
 * construction. The polygon parser also reads the stored polygon text when a saved search is
 * re-run.
 */
package tn.firstimmo.app

import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import org.json.JSONArray

/** The map page's view as a JSON array [west, south, east, north]; unparsable text gives an empty list. */
fun mapBoundsFromJson(raw: String): List<Double> = runCatching {
    // A non-array string, or an entry that can't be read as a number, throws inside runCatching,
    // so the caller gets an empty list rather than a partial one.
    val array = JSONArray(raw)
    (0 until array.length()).map { array.getDouble(it) }
}.getOrDefault(emptyList())

/** A drawn zone as a JSON array [[lng, lat], …]; unparsable text gives an empty list. */
fun mapPolygonFromJson(raw: String): List<List<Double>> = runCatching {
    val array = JSONArray(raw)
    (0 until array.length()).map { i -> array.getJSONArray(i).let { listOf(it.getDouble(0), it.getDouble(1)) } }
}.getOrDefault(emptyList())

/**
 * Keeps the WebView on https pages of app-host.example, and raises failed when the main page
 * cannot load.
 */
class MapWebViewClient(private val failed: MutableState<Boolean>) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A request that carries no URL is blocked.
        val uri = request?.url ?: return true
        // Returning true cancels the load, so any other scheme or host is kept out of the WebView,
        // including plain http on the same host.
        return !(uri.scheme == "https" && uri.host == "app-host.example")
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Errors from sub-resources such as images or scripts are ignored, so only the main page
        // sets the flag. Nothing in this class sets it back to false.
        if (request?.isForMainFrame == true) failed.value = true
    }
}

/**
 * What the map page calls: the view's bounds, a drawn polygon and a tapped listing. WebView calls
 * these on its own background thread.
 */
class MapJsBridge(
    private val webView: WebView,
    private val onBounds: (List<Double>) -> Unit,
    private val onPolygon: (List<List<Double>>) -> Unit,
    private val onSelect: (Int) -> Unit,
) {
    @JavascriptInterface
    fun bounds(raw: String?) = onBounds(mapBoundsFromJson(raw.orEmpty()))

    @JavascriptInterface
    fun polygon(raw: String?) = onPolygon(mapPolygonFromJson(raw.orEmpty()))

    @JavascriptInterface
    fun property(id: Int) = onSelect(id)
}
