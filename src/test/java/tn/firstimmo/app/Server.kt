/*
 * Shared test plumbing: a JUnit rule that runs an AgencyStub for each test and publishes its
 * address in the agency.api system property, plus Compose helpers for waiting, counting, scrolling
 * and signing in. In before, the rule starts the server, tests then launch activities through it,
 * and in after it closes those activities and only then stops the server.
 */
package tn.firstimmo.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import org.junit.rules.ExternalResource
import stubs.AgencyStub

/** Starts a fresh agency stub for each test and points the app's base-URL setting at it. */
class Server : ExternalResource() {
    /**
     * Set in before; StartTest reads its url to point the app back at it after an unreachable
     * address.
     */
    lateinit var stub: AgencyStub

    override fun before() {
        stub = AgencyStub().start()
        // System properties are JVM-wide, so each test's before overwrites the address left over
        // from the previous test.
        System.setProperty("agency.api", stub.url)
    }

    /**
     * Every scenario made by launch, kept so that after can close it.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** Launches MainActivity, to be closed when the test ends. */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    override fun after() {
        // Activities close before the server stops, so no open screen is left calling a stopped
        // server.
        scenarios.forEach { it.close() }
        stub.stop()
    }
}

/** Waits for a text to show; on a timeout, prints the texts that the screen does show. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = try {
    // waitUntil polls for up to 10 seconds and throws ComposeTimeoutException if no node ever
    // matches.
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    // Before the rethrow, every text node on screen is printed, to show what appeared instead.
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
        .forEach { node -> println("shown: " + node.config[SemanticsProperties.Text].joinToString(" | ")) }
    throw e
}

/**
 * Counts the matching nodes without asserting, so zero is a valid answer, as in the StartTest
 * checks that a text is gone.
 */
fun SemanticsNodeInteractionsProvider.count(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring)).fetchSemanticsNodes().size

/** Signs up through the app's own API, so that the next MainActivity starts with that stored session. */
fun storedSession(email: String = "lina@example.tn") = kotlinx.coroutines.runBlocking {
    // runBlocking holds the test until the sign-up call has finished.
    AgencyApi(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        .perform { authenticate("Lina", email, "motdepasse-solide", true) }
}

/** Waits until no progress bar shows, that is until the app's current call has ended. */
fun ComposeTestRule.waitForCalls() = waitUntil(10_000) {
    // Any node with ProgressBarRangeInfo counts, indeterminate ones included; the wait ends when
    // none is left, or it throws after 10 seconds.
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
}

/** Scrolls whichever lazy list holds the text until the text shows. */
fun ComposeTestRule.scrollToText(text: String) {
    val lists = onAllNodes(androidx.compose.ui.test.hasScrollToNodeAction())
    // Tries every scrollable list, and runCatching drops the failure from a list that lacks the
    // text, so only a list that holds it actually scrolls.
    repeat(lists.fetchSemanticsNodes().size) { runCatching { lists[it].performScrollToNode(hasText(text)) } }
}
