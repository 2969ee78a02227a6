/*
 * Drives the Mon immo area of the app through its UI under Robolectric, always with a stored
 * session. It covers listing drafts, visit requests, stay requests and inquiries. Offline
 * behaviour is produced by pointing the "agency.api" system property at a local port where nothing
 * listens. The property is then pointed back at the stub so a retry can succeed, which relies on
 * the app reading it at call time.
 */
package tn.firstimmo.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MonImmoTest {
    @get:Rule(order = 0) val server = Server()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Starts signed in and waits for both the first listing and waitForCalls, so later taps don't
     * race the initial load.
     */
    private fun start(): ActivityScenario<MainActivity> {
        storedSession()
        return server.launch().also { rule.waitForText("Appartement S+2 aux Berges du Lac"); rule.waitForCalls() }
    }

    /**
     * Opens a listing's detail and scrolls the action button into view before tapping it, because
     * the button can sit below the visible part of the screen.
     */
    private fun openDetail(title: String, button: String) {
        rule.onNodeWithText(title).performClick()
        rule.scrollToText(button)
        rule.onNodeWithText(button).performScrollTo().performClick()
    }

    /**
     * Goes back through the dispatcher, the same path the system back button takes.
     */
    private fun back(scenario: ActivityScenario<MainActivity>) = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun draftEditorStepsSyncAndRetry() {
        start()
        rule.onNodeWithText("Mon immo").performClick()
        rule.onNodeWithText("Faire une proposition").performClick()
        rule.onNodeWithText("Suivant").performClick()
        // Without a city, the next step stays disabled.
        rule.onNodeWithText("Suivant").assertIsNotEnabled()
        rule.onNodeWithText("Ville ou commune *").performTextInput("Sousse")
        rule.onNodeWithText("Suivant").performClick()
        rule.onNodeWithText("Surface (m²) *").performTextInput("120")
        rule.onNodeWithText("Prix (TND) *").performTextInput("350000")
        rule.onNodeWithText("Description").performTextInput("Bel appartement")
        rule.onNodeWithText("Suivant").assertIsNotEnabled()
        rule.onNodeWithText("Description").performTextInput(" près de la mer.")
        rule.onNodeWithText("Suivant").assertIsEnabled().performClick()
        rule.onNodeWithText("Votre brouillon est prêt").assertExists()
        rule.onNodeWithText("Terminer").performClick()
        rule.waitForText("Brouillon synchronisé · aucune publication")
        rule.onNodeWithText("Appartement · Sousse").assertExists()

        // Port 1 on localhost refuses the connection, so the save made on Quitter fails and the
        // draft is kept locally.
        System.setProperty("agency.api", "http://127.0.0.1:1/api")
        rule.onNodeWithText("Continuer la proposition").performClick()
        rule.onNodeWithText("Quitter").performClick()
        rule.waitForText("Brouillon local · synchronisation à réessayer")
        // Pointing back at the stub lets the retry button sync the same draft.
        System.setProperty("agency.api", server.stub.url)
        rule.onNodeWithText("Reprendre la synchronisation").performClick()
        rule.waitForText("Brouillon synchronisé · aucune publication")
    }

    @Test
    fun visitRequestIsListedAndWithdrawn() {
        val scenario = start()
        openDetail("Appartement S+2 aux Berges du Lac", "Visiter")
        rule.waitForText("Demande de visite enregistrée · à confirmer avec l’agence. Aucun rendez-vous n’est encore fixé.")
        rule.onNodeWithText("Compris").performClick()
        back(scenario)
        rule.onNodeWithText("Mon immo").performClick()
        rule.onNodeWithText("créneau à convenir").assertExists()
        rule.onNodeWithText("Retirer de mes visites").performClick()
        rule.waitUntil(10_000) { rule.count("créneau à convenir") == 0 }
    }

    @Test
    fun stayRequestTotalOverlapAndCancel() {
        val scenario = start()
        rule.onNodeWithText("Recherche").performClick()
        rule.onNodeWithText("Séjour").performClick()
        openDetail("Villa d’hôtes à Yasmine Hammamet", "Réserver un séjour")
        rule.onNodeWithText("Total indicatif : 750 TND · 3 nuits").assertExists()
        rule.onNodeWithText("Envoyer la demande").performClick()
        rule.waitUntil(10_000) { rule.count("Envoyer la demande") == 0 }
        // This uses the same default dates as the first request, so it overlaps that request.
        rule.onNodeWithText("Réserver un séjour").performClick()
        rule.onNodeWithText("Envoyer la demande").performClick()
        rule.waitForText("Ces dates ne sont plus disponibles.")
        // Closing the dialog after the failure leaves the earlier stay untouched.
        rule.onNodeWithText("Annuler").performClick()
        back(scenario)
        rule.onNodeWithText("Mon immo").performClick()
        rule.onNodeWithText("Total indicatif : 750 TND").assertExists()
        rule.onNodeWithText("Annuler la demande").performClick()
        rule.waitUntil(10_000) { rule.count("Total indicatif : 750 TND") == 0 }
    }

    @Test
    fun inquiryShowsInMyRequests() {
        val scenario = start()
        openDetail("Appartement S+2 aux Berges du Lac", "Message")
        rule.onNodeWithText("Envoyer la demande").performClick()
        rule.waitForText("Votre demande a été enregistrée dans votre compte. Les réponses du conseiller et l’envoi d’e-mails ne sont pas encore configurés.")
        rule.onNodeWithText("Compris").performClick()
        back(scenario)
        rule.onNodeWithText("Compte").performClick()
        rule.onNodeWithText("Mes demandes").performClick()
        rule.onNodeWithText("Bonjour, je souhaite en savoir plus sur ce bien à Tunis.").assertExists()
    }

    @Test
    fun unsyncedDraftEditComesBackAfterRestart() {
        storedSession()
        val account = { AgencyApi(ApplicationProvider.getApplicationContext()) }
        // The draft is created through a separate AgencyApi before the activity starts, so the app
        // finds it on its first load.
        runBlocking { account().run { load(); saveDraft(ListingDraft("Villa", "Louer", "Hammamet", "", "300", "4500", "Villa avec jardin près de la plage."), null) } }
        val scenario = server.launch()
        rule.waitForText("Appartement S+2 aux Berges du Lac")
        rule.onNodeWithText("Mon immo").performClick()
        rule.waitForText("Villa · Hammamet")
        // From here on saves fail, so the change of city to Nabeul exists only on the device.
        System.setProperty("agency.api", "http://127.0.0.1:1/api")
        rule.onNodeWithText("Continuer la proposition").performClick()
        rule.onNodeWithText("Suivant").performClick()
        rule.onNodeWithText("Ville ou commune *").performTextReplacement("Nabeul")
        rule.onNodeWithText("Quitter").performClick()
        rule.waitForText("Brouillon local · synchronisation à réessayer")
        System.setProperty("agency.api", server.stub.url)
        // recreate rebuilds the activity, so the draft has to come back from local storage rather
        // than from screen state.
        scenario.recreate()
        rule.waitForText("Appartement S+2 aux Berges du Lac")
        rule.waitForCalls()
        rule.onNodeWithText("Mon immo").performClick()
        rule.onNodeWithText("Villa · Nabeul").assertExists()
        rule.onNodeWithText("Continuer la proposition").performClick()
        rule.onNodeWithText("Quitter").performClick()
        // Leaving the editor while online again must push Nabeul to the server. A fresh instance
        // loading the drafts checks this.
        rule.waitUntil(10_000) { runBlocking { account().run { load(); drafts.first().second.city } } == "Nabeul" }
    }
}
