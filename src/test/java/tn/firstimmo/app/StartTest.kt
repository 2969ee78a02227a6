/*
 * Robolectric tests of the app's launch paths: the first screen with server listings, the offline
 * fallback to sample listings and its retry, switching language, going from card to detail and
 * back, and screens opening at their top. The compose rule here starts no activity, and each test
 * launches MainActivity through Server.launch. This lets a test change the agency.api property
 * before the activity starts, and leaves the closing of the activity to the Server rule.
 */
package tn.firstimmo.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0) val server = Server()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /** The README's start command: prints the first screen's texts and writes it to target/start-screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startShowsTheServerListings() {
        val scenario = server.launch()
        rule.waitForText("Appartement S+2 aux Berges du Lac")
        // When the server answers, no offline banner text may show.
        assertEquals(0, rule.count("Aperçu hors ligne", substring = true))
        // Prints every text of the first screen, one per line, for the start command to show.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }.forEach(::println)
        val png = File("target/start-screen.png")
        // onActivity runs on the main thread, where the view tree may be drawn.
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            // Under GraphicsMode NATIVE, Robolectric renders real pixels, so drawing the decor
            // view into this bitmap, sized to the root's laid-out width and height, gives an
            // actual image.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument of 100 is ignored.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen written to ${png.absolutePath}")
        assertTrue(png.length() > 0)
    }

    @Test
    fun offlineShowsSamplesUntilRetry() {
        // Nothing listens on port 1 of localhost, so the first load fails and the app falls back
        // to its sample listings.
        System.setProperty("agency.api", "http://127.0.0.1:1/api")
        server.launch()
        rule.waitForText("Aperçu hors ligne · annonces d’exemple non actualisées")
        rule.onNodeWithText("Villa avec piscine et jardin").assertExists()
        // Points the property back at the running server before the retry, so Réessayer reaches
        // it.
        System.setProperty("agency.api", server.stub.url)
        rule.onNodeWithText("Réessayer").performClick()
        rule.waitForText("Appartement S+2 aux Berges du Lac")
        // After the retry, the sample listing no longer shows beside the server's listings.
        assertEquals(0, rule.count("Villa avec piscine et jardin"))
    }

    @Test
    fun languagePickerSwitchesTexts() {
        server.launch()
        rule.onNodeWithText("Compte").performClick()
        rule.onNodeWithText("Langue").performClick()
        rule.onNodeWithText("English").performClick()
        rule.waitForText("Account")
        rule.onNodeWithText("Sign in or create an account").assertExists()
        rule.onNodeWithText("Language").performClick()
        rule.onNodeWithText("تونسي").performClick()
        rule.waitForText("حسابي")
        rule.onNodeWithText("الرئيسية").assertExists()
    }

    @Test
    fun cardOpensDetailAndBackReturns() {
        val scenario = server.launch()
        rule.waitForText("Appartement S+2 aux Berges du Lac")
        rule.onNodeWithText("Appartement S+2 aux Berges du Lac").performClick()
        rule.onNodeWithContentDescription("Détails").performClick()
        rule.onNodeWithText("Voir sur la carte").assertExists()
        // The description pairs the title with the photo position 1 / 2, and the gallery it opens
        // is closed through the Close description.
        rule.onNodeWithContentDescription("Appartement S+2 aux Berges du Lac, 1 / 2").performClick()
        rule.onNodeWithText("1 / 2 · Photos de démonstration").assertExists()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("Voir la fiche complète").performScrollTo().performClick()
        rule.onNodeWithText("Charges et documents à vérifier avec un conseiller", substring = true).assertExists()
        rule.onNodeWithText("Compris").performClick()
        // Back goes through the dispatcher on the main thread, as a system Back press would.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("L’IMMOBILIER, PLUS PROCHE DE VOUS")
        // No node with Voir la fiche complète is left, which confirms the detail screen has
        // closed.
        assertEquals(0, rule.count("Voir la fiche complète"))
    }

    @Test
    fun everyScreenOpensAtItsTop() {
        server.launch()
        rule.waitForText("Appartement S+2 aux Berges du Lac")
        // The home list is scrolled down first, so the check below shows that the next screen
        // opens at its top and does not inherit this scroll.
        rule.scrollToText("Duplex à Ennasr")
        rule.onNodeWithText("Recherche").performClick()
        rule.onNodeWithText("Votre recherche").assertIsDisplayed()
        rule.onNodeWithText("Accueil").performClick()
        rule.scrollToText("Duplex à Ennasr")
        rule.onNodeWithText("Duplex à Ennasr").performClick()
        // assertIsDisplayed fails for nodes outside the visible area, so the first photo and the
        // save button must both be in view at the top of the detail.
        rule.onNodeWithContentDescription("Duplex à Ennasr, 1 / 2").assertIsDisplayed()
        rule.onNodeWithContentDescription("Enregistrer").assertIsDisplayed()
    }
}
