/*
 * Checks the settings screen of the app launched by appRule, with a provider from ProviderRule.
 * Before each test, a list is saved, the Personalizações tab is opened and the account status is
 * awaited. Each row is tapped and the value it writes is then read back from Store, needsPin, Repo
 * or Http. The helper shows then checks that the row's label changed with no wait, right after the
 * tap.
 */
package com.talrenia.app

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.talrenia.app.data.Http
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import com.talrenia.app.ui.needsPin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val rule = appRule()
    @get:Rule val provider = ProviderRule()

    /**
     * The account line only appears once the screen has loaded the provider's status, so the rows
     * are ready.
     */
    @Before fun openSettings() { saveList(provider); rule.tap("Personalizações"); rule.find("Active · vence em", true) }

    /** Scrolls the settings list to the row showing [text] and taps it. */
    private fun row(text: String) {
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, true))
        rule.tap(text, true)
    }

    /** The row already shows [text] (no waiting: a row must redraw as soon as the Store changes). */
    private fun shows(text: String) = assertTrue(text, rule.onAllNodes(hasText(text, true)).fetchSemanticsNodes().isNotEmpty())

    @Test fun playbackRowsSetWhatThePlayerReadsAndShowIt() {
        // Each tap moves the engine one step: first to ExoPlayer only, then "vlc", then "auto".
        row("Motor de vídeo"); shows("Só ExoPlayer")
        row("Motor de vídeo"); assertEquals("vlc", Store.engine)
        row("Motor de vídeo"); assertEquals("auto", Store.engine)
        row("Formato preferido ao vivo"); assertEquals("ts", Store.liveFormat); shows("TS (MPEG-TS)")
        row("Memória maior"); assertTrue(Store.bigBuffer)
        row("Próximo episódio automático"); assertFalse(Store.autoNext)
        row("Legendas ligadas"); assertTrue(Store.subtitlesOn)
        row("Áudio preferido"); assertEquals("en", Store.preferredAudio); shows("Inglês")
        // Each tap moves the sleep timer one step along 30, 60, 90 and 120 minutes, then back to
        // 0.
        val sleep = (1..5).map { row("Desligar sozinho"); Store.sleepMinutes }
        assertEquals(listOf(30, 60, 90, 120, 0), sleep)
        // Zero minutes is shown as "Desligado".
        shows("Desligado")
    }

    @Test fun aFourDigitPinLocksAdultCategoriesUntilRemoved() {
        row("PIN para conteúdo adulto")
        rule.onNode(hasSetTextAction()).performTextInput("123")
        // Three digits are refused with a message, and no PIN is set, as the next line checks.
        rule.tap("OK"); rule.find("Use 4 números")
        assertFalse(needsPin("Adultos +18"))
        // The field still holds "123", so this makes "1234", which is accepted and closes the
        // dialog.
        rule.onNode(hasSetTextAction()).performTextInput("4")
        rule.tap("OK"); rule.gone("Novo PIN (4 números)")
        // Only the adult category asks for the PIN; other categories stay open.
        assertTrue(needsPin("Adultos +18")); assertFalse(needsPin("Esportes"))
        // Once a PIN exists, the same row shows the remove label.
        row("Ligado: toque para remover")
        assertTrue(needsPin("Adultos +18")) // the current PIN is asked for first
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.tap("OK"); rule.gone("Digite o PIN atual")
        assertFalse(needsPin("Adultos +18"))
        shows("Desligado: toque para criar")
    }

    @Test fun dataRowsBringHiddenThingsBackAndClearCacheAndHistory() {
        val live = runBlocking { Repo.all(Kind.LIVE) }
        // One category is hidden and one channel reported, so both data rows start at 1.
        Store.hideCat("LIVE:4"); Repo.report(live[0])
        // Resume progress and a recent live channel give "Limpar histórico" something to clear.
        Store.saveResume(runBlocking { Repo.all(Kind.VOD) }[0], 5_000, 20_000); Store.pushRecentLive(live[1])
        row("Categorias ocultas: 1"); shows("Categorias ocultas: 0")
        // With the hidden category restored, all four live categories are visible again.
        assertEquals(4, runBlocking { Repo.visibleCategories(Kind.LIVE) }.size)
        row("Canais escondidos: 1"); shows("Canais escondidos: 0")
        // Bringing channels back gives the full live list, equal to the one read before reporting.
        assertEquals(live, runBlocking { Repo.all(Kind.LIVE) })
        // Reading the lists above filled the HTTP cache, so the refresh row has something to
        // empty.
        assertTrue(Http.cacheSize() > 0)
        row("Atualizar canais e filmes")
        assertEquals(0L, Http.cacheSize())
        row("Limpar histórico")
        assertTrue(Store.history().isEmpty() && Store.recentLive().isEmpty())
    }
}
