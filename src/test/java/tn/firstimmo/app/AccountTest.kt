/*
 * Drives the whole app under Robolectric against a local stub server to check account flows end to
 * end. These cover registration and sign-in, a favourite held until sign-in, the provider browser
 * redirect, saved searches and the refresh button. The Server rule has a lower order than the
 * compose rule, so the stub is running before any activity starts. Each test launches MainActivity
 * and waits for a known listing title, which shows that the catalogue has loaded.
 */
package tn.firstimmo.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Order 0 makes Server the outer rule: it starts first and is torn down last.
     */
    @get:Rule(order = 0) val server = Server()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Returns the scenario so a test can reach the activity itself, as the provider sign-in test
     * does.
     */
    private fun start(): ActivityScenario<MainActivity> = server.launch().also {
        rule.waitForText("Appartement S+2 aux Berges du Lac")
    }

    /**
     * Fills the sign-up form opened from the sign-in dialog. It waits up to ten seconds for the
     * submit button to disappear, which shows that the registration call has finished.
     */
    private fun register() {
        rule.onNodeWithText("Première visite ? Créer un compte").performClick()
        rule.onNodeWithText("Nom complet").performTextInput("Lina")
        rule.onNodeWithText("E-mail").performTextInput("lina@example.tn")
        rule.onNodeWithText("Mot de passe").performTextInput("motdepasse-solide")
        rule.onNodeWithText("Créer et initialiser").performClick()
        rule.waitUntil(10_000) { rule.count("Créer et initialiser") == 0 }
    }

    @Test
    fun registerSignOutAndSignInAgain() {
        start()
        rule.onNodeWithText("Compte").performClick()
        rule.onNodeWithText("Se connecter ou créer un compte").performClick()
        register()
        rule.waitForText("Votre compte est connecté")
        rule.onNodeWithText("Se déconnecter").performClick()
        rule.waitForText("Avançons ensemble.")
        rule.onNodeWithText("Se connecter ou créer un compte").performClick()
        rule.onNodeWithText("E-mail").performTextInput("lina@example.tn")
        rule.onNodeWithText("Mot de passe").performTextInput("mauvais-mot-de-passe")
        rule.onNodeWithText("Se connecter et synchroniser").performClick()
        rule.waitForText("E-mail ou mot de passe incorrect.")
        // The password field is cleared first, because performTextInput adds to the existing text
        // rather than replacing it.
        rule.onNodeWithText("Mot de passe").performTextClearance()
        rule.onNodeWithText("Mot de passe").performTextInput("motdepasse-solide")
        rule.onNodeWithText("Se connecter et synchroniser").performClick()
        rule.waitForText("lina@example.tn")
    }

    @Test
    fun favouriteWaitsForSignInThenToggles() {
        start()
        rule.onAllNodesWithContentDescription("Ajouter aux favoris")[0].performClick()
        register()
        // The held favourite runs only after sign-in, so its result is checked after this wait.
        rule.waitForCalls()
        rule.onNodeWithContentDescription("Retirer des favoris").assertExists()
        rule.onNodeWithText("Enregistrés").performClick()
        rule.onNodeWithText("Appartement S+2 aux Berges du Lac").assertExists()
        // Removing the favourite from the saved list must drop the listing from that screen.
        rule.onNodeWithContentDescription("Retirer des favoris").performClick()
        rule.waitUntil(10_000) { rule.count("Appartement S+2 aux Berges du Lac") == 0 }
    }

    @Test
    fun googleButtonOpensBrowserAndReturnCodeSignsIn() {
        val scenario = start()
        rule.onNodeWithText("Compte").performClick()
        rule.onNodeWithText("Se connecter ou créer un compte").performClick()
        rule.onNodeWithText("Continuer avec Google").performClick()
        scenario.onActivity { activity ->
            val browser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertTrue(browser.data.toString().contains("/auth/google/start?client=android&mobile_challenge="))
            // callActivityOnNewIntent stands in for the browser handing control back to the
            // running activity.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(
                activity, Intent(Intent.ACTION_VIEW, Uri.parse("tn.firstimmo.app://auth?code=abc123")),
            )
        }
        // The expected address contains the code, which ties the signed-in account to this
        // particular exchange.
        rule.waitForText("abc123@provider.example")
    }

    @Test
    fun savedSearchReRunsAndDeletes() {
        storedSession()
        start()
        rule.onNodeWithText("Recherche").performClick()
        rule.onNodeWithText("Louer").performClick()
        rule.onNodeWithText("Enregistrer cette recherche").performClick()
        rule.waitForText("Recherche enregistrée dans votre compte. Les notifications ne sont pas encore configurées.")
        rule.onNodeWithText("Compris").performClick()
        rule.onNodeWithText("Recherche enregistrée").assertExists()
        // Switching to Acheter changes the criteria, so the later result count can only come from
        // the restored Louer search.
        rule.onNodeWithText("Acheter").performClick()
        rule.onNodeWithText("Enregistrés").performClick()
        rule.onNodeWithText("Louer · Toute la Tunisie").assertExists()
        rule.onNodeWithText("Relancer la recherche").performClick()
        rule.onNodeWithText("3 biens").assertExists()
        rule.onNodeWithText("Enregistrés").performClick()
        // After this tap, the saved row must disappear within ten seconds.
        rule.onNodeWithText("Ouvrir sur le web").performClick()
        rule.waitUntil(10_000) { rule.count("Louer · Toute la Tunisie") == 0 }
    }

    @Test
    fun storedSessionStartsSignedInAndAccountButtonRefreshes() {
        storedSession()
        start()
        rule.onNodeWithText("Compte").performClick()
        rule.waitForText("Votre compte est connecté")
        // runBlocking makes sure the side changes have finished before refresh is pressed.
        runBlocking {
            val other = AgencyApi(ApplicationProvider.getApplicationContext())
            other.load()
            // Listing 108 becomes a favourite only through the other instance, so the running
            // screen can learn of it only by refreshing.
            other.favorite(other.catalog.first { it.id == 108 })
        }
        // The agency renames a listing on its server: the refresh reloads the listings too.
        server.stub.properties.first { it.getInt("id") == 101 }.put("title", "Appartement S+2 rénové aux Berges du Lac")
        rule.onNodeWithText("Actualiser les biens et mon compte").performClick()
        rule.onNodeWithText("Enregistrés").performClick()
        // waitForText is used rather than an immediate assertion because the refresh finishes
        // asynchronously.
        rule.waitForText("Local commercial au centre de Sfax")
        rule.onNodeWithText("Accueil").performClick()
        rule.waitForText("Appartement S+2 rénové aux Berges du Lac")
    }
}
