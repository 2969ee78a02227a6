/*
 * Shows the full-screen map: a title row with a close button, an optional load-failure message
 * with a retry button, and a WebView filling the remaining height. createMapView builds the
 * WebView once and stores it in mapView so the retry button can reach it. Its JavaScript bridge
 * forwards bounds, polygons and selected ids to the three callbacks.
 */
package tn.firstimmo.app

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
private fun PropertyMapContent(
    context: Context,
    url: String,
    close: () -> Unit,
    failed: MutableState<Boolean>,
    mapView: MutableState<WebView?>,
    onBounds: (List<Double>) -> Unit,
    onPolygon: (List<List<Double>>) -> Unit,
    onSelect: (Int) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Carte",
                fontSize = 22.sp,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = close) { CloseIcon() }
        }
        if (failed.value) {
            Text(
                text = "La carte ne charge pas. Vérifiez votre connexion.",
                modifier = Modifier.padding(20.dp)
            )
            // Retry clears the flag first and then reloads through mapView; the safe call skips
            // the reload if no WebView exists yet.
            TextButton(onClick = {
                failed.value = false
                mapView.value?.reload()
            }) { Text("Réessayer") }
        }
        AndroidView(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            factory = remember(context, url, onBounds, onPolygon, onSelect) {
                { ctx: Context ->
                    createMapView(context, url, mapView, failed, onBounds, onPolygon, onSelect, ctx)
                }
            }
        )
    }
}

private fun createMapView(
    context: Context,
    url: String,
    mapView: MutableState<WebView?>,
    failed: MutableState<Boolean>,
    onBounds: (List<Double>) -> Unit,
    onPolygon: (List<List<Double>>) -> Unit,
    onSelect: (Int) -> Unit,
    factoryContext: Context
): WebView = WebView(context).apply {
    // Putting the view into shared state lets the retry button and the disposer use it outside
    // this factory.
    mapView.value = this
    // The map page and its bridge need JavaScript; file and content access stay off and mixed HTTP
    // content is never allowed.
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.allowFileAccess = false
    settings.allowContentAccess = false
    settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW

    webViewClient = MapWebViewClient(failed)

    // Bridge through which the map page reports bounds, drawn polygons and selections
    addJavascriptInterface(
        MapJsBridge(this, onBounds, onPolygon, onSelect),
        "FirstimmoNative"
    )

    // The page loads only after the client and bridge are attached, so its first script calls find
    // the interface registered.
    loadUrl(url)
}
