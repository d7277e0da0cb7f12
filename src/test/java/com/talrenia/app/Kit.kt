/*
 * Shared test kit: JUnit4 + Robolectric + Compose's rule on MainActivity, against the provider stand-in
 * (stubs/Provider.kt, catalogue in stubs/catalogue.json).
 *
 *   @RunWith(RobolectricTestRunner::class) class XTest {
 *       @get:Rule val rule = appRule()
 *       @get:Rule val provider = ProviderRule()      // a fresh provider on a free port for each test
 *       @Test fun x() { rule.login(provider); rule.tap("Filmes"); rule.find("Coração Valente") }
 *   }
 *
 *   provider.url, .user, .pass      "http://127.0.0.1:PORT" and the valid credentials
 *   provider.server                 the Provider: .reported (stream ids sent to report_broken), .requests ("path User-Agent")
 *   rule.login(provider)            the real login screen: server, user, password, "Entrar"; returns when it has finished
 *   rule.login(url, user, pass)     the same with any values (a refused login stays on the screen with its message)
 *   saveList(provider)              a saved and current Xtream list without the login screen (the app shows its home)
 *   saveList(provider, m3u = "${provider.url}/list.m3u")   the same for an M3U list
 *   rule.find("text")               waits (10 s) for a node whose text or content description is "text" (substring = true:
 *                                   contains it), scrolling the lists to it when it is not composed
 *   rule.tap("text"), rule.longTap("text")   find, scroll it into view, click / long click
 *   rule.gone("text")               waits (10 s) until no node shows "text"
 *   rule.advance(ms)                moves Robolectric's clock by ms in 50 ms steps (players, timers), letting loader threads run
 *   openStarted()                   launches the activity the app last asked for (the player) and returns it
 */
package com.talrenia.app

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talrenia.app.data.Profile
import com.talrenia.app.data.Store
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.Provider

/** Compose's rule on MainActivity. Effects resume on the main thread, as on a device: with the rule's default
 *  (unconfined) dispatcher a load resumed on its loader's thread and raced the screen's composition. SearchTest keeps
 *  the default: its debounce and long press run on Compose's clock. */
@OptIn(ExperimentalTestApi::class)
fun appRule() = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

class ProviderRule : ExternalResource() {
    lateinit var server: Provider
        private set
    val url get() = server.url
    val user get() = server.user
    val pass get() = server.pass
    override fun before() { server = Provider(0) }
    override fun after() { server.stop() }
}

private fun matcher(text: String, substring: Boolean) = hasText(text, substring) or hasContentDescription(text, substring)

fun ComposeTestRule.find(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    val m = matcher(text, substring)
    fun shown() = onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    waitUntil(10_000) {
        // not composed yet: scroll the lists to it
        shown() || onAllNodes(hasScrollToNodeAction()).let { l -> l.fetchSemanticsNodes().indices.forEach { runCatching { l[it].performScrollToNode(m) } }; shown() }
    }
    return onAllNodes(m).onFirst()
}

fun ComposeTestRule.gone(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(matcher(text, substring)).fetchSemanticsNodes().isEmpty() }

private fun SemanticsNodeInteraction.act(long: Boolean) {
    runCatching { performScrollTo() }
    val a = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
    if (a in fetchSemanticsNode().config) performSemanticsAction(a) else performTouchInput { if (long) longClick() else click() }
}

fun ComposeTestRule.tap(text: String, substring: Boolean = false) { find(text, substring).act(false); waitForIdle() }

fun ComposeTestRule.longTap(text: String, substring: Boolean = false) { find(text, substring).act(true); waitForIdle() }

fun ComposeTestRule.login(url: String, user: String, pass: String) {
    for ((label, value) in listOf("Endereço do servidor" to url, "Usuário" to user, "Senha" to pass))
        onAllNodes(hasSetTextAction() and hasText(label)).onFirst().performTextInput(value)
    tap("Entrar")
    gone("Conectando...", substring = true)
}

fun ComposeTestRule.login(p: ProviderRule) = login(p.url, p.user, p.pass)

fun saveList(p: ProviderRule, m3u: String? = null): Profile =
    Store.saveProfile(if (m3u == null) Profile("", "127.0.0.1", "xtream", p.url, p.user, p.pass) else Profile("", "127.0.0.1", "", m3u = m3u))
        .also { Store.setCurrent(it.id) }

fun ComposeTestRule.advance(ms: Long) {
    repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) }
    waitForIdle()
}

fun openStarted(): Activity {
    val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity ?: error("no activity started")
    lateinit var a: Activity
    ActivityScenario.launch<Activity>(intent).onActivity { a = it }
    return a
}
