/*
 * Tears down the shared map WebView on disposal: it detaches the bridge, stops loading and
 * destroys the view, skipping each step if none exists.
 */
package tn.firstimmo.app

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class WebViewDisposer(
    private val mapView: MutableState<WebView?>
) : DisposableEffectResult {

    override fun dispose() {
        mapView.value?.removeJavascriptInterface("FirstimmoNative")
        mapView.value?.stopLoading()
        mapView.value?.destroy()
    }
}
