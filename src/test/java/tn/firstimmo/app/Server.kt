package tn.firstimmo.app

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.junit.rules.ExternalResource
import stubs.AgencyStub

/** Starts a fresh agency stub for each test and points the app's base-URL setting at it. */
class Server : ExternalResource() {
    lateinit var stub: AgencyStub

    override fun before() {
        stub = AgencyStub().start()
        System.setProperty("agency.api", stub.url)
    }

    override fun after() = stub.stop()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

fun SemanticsNodeInteractionsProvider.count(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring)).fetchSemanticsNodes().size
