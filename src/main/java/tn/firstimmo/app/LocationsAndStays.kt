/*
 * Provides Compose dialogs and controls for choosing the app language, searching a place to filter
 * by, picking stay dates and guests, sending a stay request and browsing a web map of properties.
 * Each dialog keeps its own input in remembered state and reports outcomes only through the
 * lambdas it receives, so the caller decides what happens after a choice. LocationPicker reruns
 * its search whenever the query or governorate changes. StayRequestDialog feeds its dates through
 * StayDates and revalidates them on every recomposition. PropertyMapDialog hosts a WebView whose
 * page calls back into Kotlin through a JavaScript bridge.
 */
package tn.firstimmo.app

import android.app.DatePickerDialog
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.net.URLEncoder
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

/**
 * Shows one radio row per supported language code and marks the row whose code equals the current
 * app language. Picking a row applies the change and closes the dialog straight away, so the
 * Fermer button only matters when nothing is chosen.
 */
@Composable
fun LanguagePicker(close: () -> Unit) {
    // Both values come from composition locals, so the dialog needs an ancestor that provides the
    // current language and the callback that changes it.
    val current = LocalAppLanguage.current
    val change = LocalLanguageChange.current
    AlertDialog(
        onDismissRequest = close,
        confirmButton = {
            TextButton(close) {
                Text("Fermer")
            }
        },
        title = { Text("Choisir la langue") },
        text = {
            Column {
                listOf(
                    "fr" to "Français",
                    "en" to "English",
                    "ar-TN" to "تونسي",
                ).forEach { (code, label) ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Tapping anywhere on the row works like tapping its radio button:
                                // it applies the code, then closes the dialog.
                                change(code)
                                close()
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(code == current, onClick = {
                            change(code)
                            close()
                        })
                        Text(label)
                    }
                }
            }
        },
    )
}

/**
 * Full-screen place search that calls the supplied api while the user types. A picked result is
 * passed to select as its localized label, its governorate and an empty third value. The bottom
 * button instead selects the whole chosen governorate, or the whole country when none is set.
 */
@Composable
fun LocationPicker(
    api: AgencyApi,
    currentGovernorate: String,
    close: () -> Unit,
    select: (String, String, String) -> Unit,
) {
    // Starts from the caller's governorate, and an empty string means all governorates. It lives
    // only as long as the dialog, so the caller sees a changed value only through select.
    var governorate by remember { mutableStateOf(currentGovernorate) }
    var query by remember { mutableStateOf("") }
    var places by remember { mutableStateOf<List<Place>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var menu by remember { mutableStateOf(false) }
    val language = LocalAppLanguage.current
    // Keyed on query and governorate. Each change cancels the running search and starts a new one,
    // so only the latest input can write to places.
    LaunchedEffect(query, governorate) {
        loading = true
        error = ""
        try {
            // Short pause so that fast typing does not fire a request per keystroke.
            delay(300)
            // Runs even when query is empty, so opening the dialog at once lists places for the
            // current governorate.
            places = api.findPlaces(query, governorate)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = "Connexion au serveur impossible. Vérifiez votre connexion et réessayez."
        } finally {
            // Runs on success, failure and cancellation alike. A cancelled run that clears the
            // flag is followed straight away by the new run setting it again.
            loading = false
        }
    }
    Dialog(
        onDismissRequest = close,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(Modifier.fillMaxSize()) {
                Row(
                    Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(BluePrimary, Teal))).systemBarsPadding().padding(horizontal = 4.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    IconButton(close) { Icon(Icons.Default.ArrowBack, "Fermer", tint = Color.White) }
                    OutlinedTextField(
                        query,
                        { query = it },
                        Modifier.weight(1f),
                        shape = RoundedCornerShape(26.dp),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Color.White.copy(.12f),
                            unfocusedContainerColor = Color.White.copy(.12f),
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = Color.White,
                            unfocusedBorderColor = Color.White.copy(.55f),
                            cursorColor = Color.White,
                            focusedTrailingIconColor = Color.White,
                            unfocusedTrailingIconColor = Color.White,
                            focusedLeadingIconColor = Color.White,
                            unfocusedLeadingIconColor = Color.White,
                            focusedPlaceholderColor = Color.White.copy(.75f),
                            unfocusedPlaceholderColor = Color.White.copy(.75f),
                        ),
                        placeholder = { Text("Ville ou quartier") },
                        leadingIcon = { Icon(Icons.Default.Place, null) },
                        trailingIcon = { if (query.isNotEmpty()) IconButton({ query = "" }) { Icon(Icons.Default.Clear, "Effacer") } },
                    )
                    // The Box anchors the dropdown menu under the location icon.
                    Box {
                        IconButton({ menu = true }) { Icon(Icons.Default.LocationOn, "Gouvernorats", tint = Color.White) }
                        DropdownMenu(menu, { menu = false }) {
                            DropdownMenuItem({ Text("Tous les gouvernorats") }, {
                                // Choosing a governorate also clears the text. The query and
                                // governorate keys then change together, which restarts the search
                                // only once.
                                governorate = ""
                                query = ""
                                menu = false
                            })
                            GOVERNORATES.forEach { gov -> DropdownMenuItem({ Text(gov) }, { governorate = gov; query = ""; menu = false }) }
                        }
                    }
                }
                Column(Modifier.weight(1f).background(SoftBorder), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The branch order matters: while loading, stale results and old errors are
                    // hidden, and an error hides the empty-list message.
                    when {
                        loading -> Row(Modifier.fillMaxWidth().padding(16.dp), Arrangement.Center) {
                            CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                            Spacer(Modifier.width(8.dp))
                            Text("Recherche…")
                        }
                        error.isNotBlank() -> Text(error, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                        places.isEmpty() -> Text("Aucun lieu trouvé. Modifiez le texte ou ouvrez la carte.", modifier = Modifier.padding(16.dp))
                        else -> LazyColumn(contentPadding = PaddingValues(bottom = 8.dp)) {
                            items(places) { place ->
                                Row(
                                    Modifier.fillMaxWidth().clickable {
                                        // The label is localized for the current language before
                                        // it is handed to the caller, and the third value is
                                        // always empty here.
                                        select(place.label.localizedPlace(language), place.governorate, "")
                                    }.padding(16.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Icon(Icons.Default.Place, null, tint = BluePrimary)
                                    Column(Modifier.weight(1f).padding(start = 12.dp)) {
                                        Text(place.label.localizedPlace(language), fontWeight = FontWeight.Bold)
                                        Text("${place.type} · rayon par défaut ${place.suggestedRadiusKm.toInt()} km", fontSize = 12.sp, color = BodyText)
                                    }
                                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = MutedText)
                                }
                            }
                        }
                    }
                    // Selects the whole governorate with empty second and third values, or the
                    // literal "Tunisie" when the governorate is blank.
                    TextButton({
                        select(
                            if (governorate.isBlank()) "Tunisie" else governorate.localizedPlace(language),
                            "",
                            "",
                        )
                    }, Modifier.padding(horizontal = 4.dp)) {
                        Text(if (governorate.isBlank()) "Utiliser toute la Tunisie" else "Utiliser ${governorate.localizedPlace(language)}")
                    }
                }
            }
        }
    }
}

/**
 * Holds no state of its own. Every edit calls change with all three current values, and only the
 * edited one is replaced, so the caller must store them and pass them back in.
 */
@Composable
fun StayDates(checkin: String, checkout: String, guests: Int, maxGuests: Int = 16, change: (String, String, Int) -> Unit) {
    val context = LocalContext.current
    // Opens the platform date picker at the given ISO date, or at tomorrow when the value does not
    // parse, for example when it is blank.
    fun calendar(value: String, result: (String) -> Unit) {
        val initial = runCatching { LocalDate.parse(value) }.getOrDefault(LocalDate.now().plusDays(1))
        // DatePickerDialog months are zero-based, hence the -1 going in and +1 coming out. A month
        // of 11 from the picker becomes December. The minimum date is set one second before now,
        // which disables past days while keeping today pickable.
        DatePickerDialog(context, { _, year, month, day -> result(LocalDate.of(year, month + 1, day).toString()) }, initial.year, initial.monthValue - 1, initial.dayOfMonth).also { it.datePicker.minDate = System.currentTimeMillis() - 1_000 }.show()
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        OutlinedButton({ calendar(checkin) { change(it, checkout, guests) } }, Modifier.weight(1f)) { Column { Text("Arrivée", fontSize = 12.sp); Text(checkin.ifBlank { "—" }, fontSize = 13.sp) } }
        OutlinedButton({ calendar(checkout) { change(checkin, it, guests) } }, Modifier.weight(1f)) { Column { Text("Départ", fontSize = 12.sp); Text(checkout.ifBlank { "—" }, fontSize = 13.sp) } }
    }
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Text("Voyageurs")
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The buttons keep the count within 1..maxGuests: at 1 the minus button is disabled,
            // and at maxGuests the plus button is.
            IconButton({ change(checkin, checkout, guests - 1) }, enabled = guests > 1) { Icon(Icons.Default.Remove, "Retirer") }
            Text(guests.toString())
            IconButton({ change(checkin, checkout, guests + 1) }, enabled = guests < maxGuests) { Icon(Icons.Default.Add, "Ajouter") }
        }
    }
}

/**
 * Collects check-in, check-out and guest count, shows an indicative total, and sends the values to
 * request only when they pass validation. While busy is true, the dialog cannot be dismissed by
 * tapping outside or cancelled.
 */
@Composable
fun StayRequestDialog(p: Property, busy: Boolean, error: String, close: () -> Unit, request: (String, String, Int) -> Unit) {
    var checkin by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    // The default checkout is one day after the default check-in plus at least one night. With
    // p.minNights of 3, it is today plus 4 days, which gives 3 nights from tomorrow.
    var checkout by remember { mutableStateOf(LocalDate.now().plusDays(maxOf(p.minNights, 1) + 1L).toString()) }
    var guests by remember { mutableIntStateOf(1) }
    // An unparsable date gives 0 nights. A checkout before check-in gives a negative count, so
    // validation fails either way.
    val nights = runCatching { ChronoUnit.DAYS.between(LocalDate.parse(checkin), LocalDate.parse(checkout)) }.getOrDefault(0L)
    // All three checks must hold: the night count is at least p.minNights, check-in is today or
    // later, and guests is between 1 and p.maxGuests. A check-in that fails to parse counts as
    // invalid.
    val valid = nights >= p.minNights && runCatching { !LocalDate.parse(checkin).isBefore(LocalDate.now()) }.getOrDefault(false) && guests in 1..p.maxGuests
    AlertDialog({ if (!busy) close() }, title = { Text("Demander une réservation") }, text = {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(p.title)
            Text("${p.nightlyPrice} TND / nuit · ${p.minNights} nuit minimum")
            // StayDates' callback writes back all three values, which recomputes nights and valid
            // on the next recomposition.
            StayDates(checkin, checkout, guests, p.maxGuests) { cin, cout, count -> checkin = cin; checkout = cout; guests = count }
            // The total is the nightly price times nights. At 120 per night for 3 nights, it shows
            // 360 TND.
            if (valid) Text("Total indicatif : ${p.nightlyPrice * nights} TND · $nights nuits")
            else Text("Sélectionnez des dates valides.", color = MaterialTheme.colorScheme.error)
            Text("Aucune réservation ni paiement immédiat.", style = MaterialTheme.typography.bodySmall)
            if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }, confirmButton = { Button({ request(checkin, checkout, guests) }, enabled = valid && !busy) { Text("Envoyer la demande") } }, dismissButton = { TextButton(close, enabled = !busy) { Text("Annuler") } })
}

/**
 * Full-screen WebView map. With a propertyId it loads a single property; otherwise it loads a
 * search map filtered by transaction and governorate, optionally restored from a saved polygon or
 * bounds. The page reports drawn bounds, drawn polygons and tapped property ids through the bridge
 * callbacks.
 */
@Composable
fun PropertyMapDialog(
    propertyId: Int?,
    transaction: String,
    governorate: String,
    close: () -> Unit,
    bounds: (List<Double>) -> Unit,
    selected: (Int) -> Unit,
    polygon: (List<List<Double>>) -> Unit = {},
    initialPolygon: String = "",
    initialBounds: String = "",
) {
    val language = LocalAppLanguage.current
    var failed by remember { mutableStateOf(false) }
    var mapView by remember { mutableStateOf<WebView?>(null) }
    val context = LocalContext.current
    // The URL is rebuilt only when one of these inputs changes. The locale, governorate and saved
    // shapes are URL-encoded so that spaces and separators survive as single query values.
    val url = remember(language, propertyId, transaction, governorate, initialPolygon, initialBounds) {
        val locale = URLEncoder.encode(language, "UTF-8")
        if (propertyId != null) {
            "https://app-host.example/map.html?locale=$locale&property=$propertyId"
        } else {
            val encodedGovernorate = URLEncoder.encode(governorate, "UTF-8")
            // A saved polygon takes precedence over a saved bounding box.
            val initial = when {
                initialPolygon.isNotBlank() -> "&polygon=${URLEncoder.encode(initialPolygon, "UTF-8")}"
                initialBounds.isNotBlank() -> "&bbox=${URLEncoder.encode(initialBounds, "UTF-8")}"
                else -> ""
            }
            "https://app-host.example/map.html?locale=$locale&transaction=$transaction&governorate=$encodedGovernorate$initial"
        }
    }
    // Destroys the WebView when the dialog leaves composition, releasing its native resources.
    DisposableEffect(Unit) { onDispose { mapView?.destroy(); mapView = null } }
    Dialog(close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Box {
                // The failure screen replaces the AndroidView, so the failed WebView is no longer
                // shown but is kept in mapView until Réessayer destroys it.
                if (failed) Column(Modifier.fillMaxSize().systemBarsPadding().padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) {
                    Text("Impossible de charger la carte hors ligne. Vérifiez la configuration HTTPS de app-host.example et réessayez.")
                    // The failed WebView is destroyed, and clearing failed puts the AndroidView back,
                    // which builds a new WebView that loads url again.
                    Spacer(Modifier.height(12.dp)); Button({ mapView?.destroy(); mapView = null; failed = false }) { Text("Réessayer") }
                } else {
                    AndroidView({
                        WebView(context).apply {
                            // A transparent background lets the Surface colour show through
                            // while the page loads.
                            setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            settings.apply {
                                // JavaScript and DOM storage are enabled because the map page runs
                                // script and talks to the bridge. File and content access stay
                                // off, and mixed content is never allowed, so an https page cannot
                                // pull in plain-http resources.
                                javaScriptEnabled = true
                                domStorageEnabled = true
                                allowFileAccess = false
                                allowContentAccess = false
                                loadWithOverviewMode = true
                                useWideViewPort = true
                                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
                            }
                            // Callbacks invoked by the map page's JavaScript.
                            addJavascriptInterface(object {
                                @android.webkit.JavascriptInterface
                                fun bounds(raw: String?) = bounds(mapBoundsFromJson(raw.orEmpty()))
                                @android.webkit.JavascriptInterface
                                fun polygon(raw: String?) = polygon(mapPolygonFromJson(raw.orEmpty()))
                                @android.webkit.JavascriptInterface
                                fun property(id: Int) = selected(id)
                            }, "firstImmoMap")
                            webChromeClient = android.webkit.WebChromeClient()
                            webViewClient = object : android.webkit.WebViewClient() {
                                // Returning true cancels a navigation. Only https links to the map
                                // host load inside the WebView, and a request without a URL is
                                // blocked.
                                override fun shouldOverrideUrlLoading(view: WebView?, request: android.webkit.WebResourceRequest?): Boolean {
                                    val uri = request?.url ?: return true
                                    val ok = uri.scheme == "https" && uri.host == "app-host.example"
                                    return !ok
                                }

                                // Only main-frame errors switch to the failure screen. A failed
                                // tile or script request alone leaves the map showing.
                                override fun onReceivedError(view: WebView?, request: android.webkit.WebResourceRequest?, error: android.webkit.WebResourceError?) { if (request?.isForMainFrame == true) failed = true }
                            }
                            loadUrl(url)
                            // Stores the view so the dispose effect and the retry button can
                            // destroy it later.
                            mapView = this
                        }
                    }, Modifier.fillMaxSize())
                }
            }
        }
    }
}
