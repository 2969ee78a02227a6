/*
 * Robolectric UI tests of the search screen, run against the server that the Server rule starts
 * for each test. Before every test, the home feed loads, the Recherche tab opens and all 4
 * listings must show. Each test then narrows the list through chips, the filter sheet, the
 * location picker, the map page's JavaScript bridge or stay dates, and checks the count and
 * titles. The map test finds the WebView by reflection on Android's hidden WindowManagerGlobal and
 * calls the bridge's methods directly, as the page's script would.
 */
package tn.firstimmo.app

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Order 0 makes Server the outer rule, so the agency.api property is set before the compose
     * rule launches MainActivity.
     */
    @get:Rule(order = 0) val server = Server()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun openSearch() {
        rule.waitForText("Appartement S+2 aux Berges du Lac")
        rule.onNodeWithText("Recherche").performClick()
        rule.onNodeWithText("4 biens").assertExists()
    }

    /**
     * Top edge in root coordinates, used to compare which of two cards lies higher on screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun chipsRangeTypeAndSortNarrowTheList() {
        rule.onNodeWithText("Louer").performClick()
        rule.onNodeWithText("3 biens").assertExists()
        rule.onNodeWithText("Trier").performClick()
        rule.onNodeWithText("Prix décroissant").performClick()
        // Under Prix décroissant, the Duplex card must have the smaller top, that is, show above
        // the Sousse apartment.
        assertTrue(top("Duplex à Ennasr") < top("Appartement vue mer à Sousse"))
        rule.onNodeWithText("Filtres").performClick()
        rule.onNodeWithText("Prix minimum").performTextClearance()
        rule.onNodeWithText("Prix minimum").performTextInput("1500")
        rule.onNodeWithText("Afficher les biens").performClick()
        rule.onNodeWithText("2 biens").assertExists()
        rule.onNodeWithText("Filtres").performClick()
        rule.onNodeWithText("Villa").performClick()
        rule.onNodeWithText("Afficher les biens").performClick()
        // Villa together with the Louer chip and the 1500 minimum matches nothing, which brings up
        // the empty state and its reset button.
        rule.onNodeWithText("Aucun bien pour ces critères").assertExists()
        rule.onNodeWithText("Réinitialiser les filtres").performClick()
        rule.onNodeWithText("4 biens").assertExists()
    }

    @Test
    fun locationPickerFiltersToTheGovernorate() {
        rule.onNodeWithText("Toute la Tunisie").performClick()
        // onNode needs exactly one match, so the picker's search field is the single node that
        // takes text input, and only part of the place name is typed.
        rule.onNode(hasSetTextAction()).performTextInput("kanta")
        // Places arrive from the server after typing, so the test waits here instead of asserting
        // at once.
        rule.waitForText("Kantaoui")
        rule.onNodeWithText("Kantaoui").performClick()
        rule.waitForText("1 bien")
        rule.onNodeWithText("Terrain constructible à Sousse").assertExists()
    }

    /**
     * Opens the map view, walks every window's view tree for the first WebView, and returns the
     * object registered on it under the JavaScript name firstImmoMap.
     */
    private fun mapBridge(): Any {
        rule.onNodeWithContentDescription("Carte").performClick()
        rule.waitForIdle()
        // WindowManagerGlobal and these methods are hidden from the SDK, so they are reached by
        // reflection, and getInstance is static, hence the null receiver.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = global.javaClass.getMethod("getViewRootNames").invoke(global) as Array<String>
        // Depth-first search: a WebView returns itself, a ViewGroup returns the first match among
        // its children, and any other view gives null.
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) }
        }
        // firstNotNullOf throws NoSuchElementException when no window holds a WebView.
        val webView = roots.firstNotNullOf { find(global.javaClass.getMethod("getRootView", String::class.java).invoke(global, it) as View) }
        return shadowOf(webView).getJavascriptInterface("firstImmoMap")
    }

    /**
     * Invokes the first public method with that name, with one argument; isAccessible lets the
     * call go through even when the bridge's class itself is not public.
     */
    private fun call(bridge: Any, name: String, argument: Any) =
        bridge.javaClass.methods.first { it.name == name }.apply { isAccessible = true }.invoke(bridge, argument)

    @Test
    fun mapBoundsPolygonAndTappedListing() {
        // Every mapBridge call clicks Carte again before the lookup, so each message is sent to
        // the bridge found at that moment.
        call(mapBridge(), "bounds", "[10.2,36.8,10.4,36.95]")
        rule.waitForText("2 biens")
        rule.onNodeWithText("Zone de carte active").assertExists()
        // The drawn polygon takes over from the bounding box, and the banner changes from map zone
        // to drawn zone.
        call(mapBridge(), "polygon", "[[10.55,36.35],[10.7,36.35],[10.7,36.5],[10.55,36.5]]")
        rule.waitForText("Zone dessinée active")
        rule.onNodeWithText("Séjour").performClick()
        rule.onNodeWithText("1 bien").assertExists()
        rule.onNodeWithText("Appartement de vacances à Hammamet Nord").assertExists()
        // The argument is a listing id as an Int, and the detail for that listing must open.
        call(mapBridge(), "property", 101)
        rule.waitForText("Voir sur la carte")
        rule.onNodeWithText("Appartement S+2 aux Berges du Lac").assertExists()
    }

    /**
     * Drives Robolectric's latest dialog directly. DatePickerDialog months are zero-based, hence
     * monthValue - 1, and onClick with BUTTON_POSITIVE calls the date-set listener just as
     * pressing OK would.
     */
    private fun pickDate(button: String, date: LocalDate) {
        rule.onNodeWithText(button).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
            onClick(this, DialogInterface.BUTTON_POSITIVE)
            // Calling onClick directly does not close the dialog, so it is dismissed by hand.
            dismiss()
        }
    }

    @Test
    fun stayDatesKeepFreeStaysAndResetBringsAllBack() {
        rule.onNodeWithText("Séjour").performClick()
        rule.onNodeWithText("2 biens").assertExists()
        rule.onNodeWithText("Filtres").performClick()
        // Dates relative to today, 5 and 8 days ahead, give three nights that stay in the future
        // whenever the test runs.
        pickDate("Arrivée", LocalDate.now().plusDays(5))
        pickDate("Départ", LocalDate.now().plusDays(8))
        // Ajouter may lie below the visible part of the sheet, so each of the five taps scrolls to
        // it first.
        repeat(5) { rule.onNodeWithContentDescription("Ajouter").performScrollTo().performClick() }
        rule.onNodeWithText("Voir les disponibilités").performScrollTo().performClick()
        rule.onNodeWithText("Afficher les biens").performClick()
        // Availability comes from the server, so the result is awaited.
        rule.waitForText("1 bien")
        rule.onNodeWithText("Villa d’hôtes à Yasmine Hammamet").assertExists()
        rule.onNodeWithText("Filtres").performClick()
        // The sheet's reset also clears the Séjour chip, which brings back all four listings and
        // not just the two stays.
        rule.onNodeWithText("Réinitialiser").performClick()
        rule.onNodeWithText("Afficher les biens").performClick()
        rule.onNodeWithText("4 biens").assertExists()
    }
}
