/*
 * Checks the live TV screen: category order and the on-air programme, hiding a category by long
 * press, the PIN gate, hiding a channel reported as broken, and a wide screen's tap previewing
 * while a narrow screen's tap plays. onAir picks the provider's current show by half-hour slot.
 */
package com.talrenia.app

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.talrenia.app.data.Store
import com.talrenia.app.player.PlayQueue
import com.talrenia.app.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Provider's programme now on air for a channel's shows (half-hour slots cycling through them). */
fun onAir(vararg shows: String) = shows[((System.currentTimeMillis() / 1000 / 1800) % shows.size).toInt()]

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class LiveTest {
    @get:Rule val rule = appRule()
    @get:Rule val provider = ProviderRule()

    /**
     * Logs in, opens the live tab and waits for the Notícias 24h row, so each test starts with the
     * list drawn.
     */
    private fun open() { rule.login(provider); rule.tap("TV ao vivo"); rule.find("Notícias 24h") }

    @Test fun categoriesChannelsWithProgrammeAndHideByLongPress() {
        open()
        val cats = listOf("Favoritos", "Recentes", "Todos os canais", "Notícias", "Esportes", "Variedades", "Adultos +18")
        // Collects the text of every clickable node; filtering to the known category names and
        // comparing the lists checks both presence and order.
        val shown = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .map { it.config.getOrNull(SemanticsProperties.Text)?.joinToString().orEmpty() }
        assertEquals(cats, shown.filter { it in cats })
        // onAir indexes by slot number modulo the count, e.g. slot 7 with three shows gives index
        // 1, "Economia Hoje".
        val now = hasText("Notícias 24h") and hasText(onAir("Jornal da Manhã", "Economia Hoje", "Resumo do Dia"))
        rule.waitUntil(10_000) { rule.onAllNodes(now).fetchSemanticsNodes().isNotEmpty() }
        rule.longTap("Esportes")
        rule.gone("Esportes")
        // The hidden category is kept in Store.hiddenCats under the key LIVE:2.
        assertTrue("LIVE:2" in Store.hiddenCats())
    }

    @Test fun adultCategoryOpensAfterTheRightPin() {
        Store.pin = "1234"
        open()
        rule.tap("Adultos +18")
        rule.find("Conteúdo bloqueado")
        val field = rule.onAllNodes(hasSetTextAction()).onFirst()
        field.performTextInput("0000"); rule.tap("OK")
        rule.find("PIN errado")
        // performTextInput adds to the text already in the field, so the wrong PIN is cleared
        // first.
        field.performTextClearance(); field.performTextInput("1234"); rule.tap("OK")
        rule.find("Noite Quente")
    }

    @Test fun notWorkingHidesTheChannel() {
        open()
        rule.longTap("Canal Informação")
        rule.tap("Não funciona: esconder canal")
        // Visiting other categories and returning redraws the news list, so gone checks that the
        // channel stays hidden and was not just removed once.
        rule.tap("Esportes"); rule.find("Esporte Total"); rule.tap("Notícias"); rule.find("Notícias 24h")
        rule.gone("Canal Informação")
        // The report reaches the provider apart from the UI, so this polls its reported ids.
        rule.waitUntil(5_000) { "102" in provider.server.reported }
    }

    @Test fun wideFirstTapPreviewsSecondPlays() {
        open()
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        rule.find("Escolha um canal para ver a prévia")
        // Before any channel is chosen, its name appears only once, in the list.
        assertEquals(1, rule.onAllNodes(hasText("Canal Informação")).fetchSemanticsNodes().size) // no guide panel before a choice
        rule.tap("Canal Informação")
        rule.find(onAir("Entrevista", "Boletim", "Debate") + " em Canal Informação.")
        // The first tap on a wide screen only previews and starts no activity.
        assertEquals(null, app.nextStartedActivity)
        rule.tap("Canal Informação")
        assertEquals(PlayerActivity::class.java.name, app.nextStartedActivity?.component?.className)
        assertEquals("Canal Informação", PlayQueue.items[PlayQueue.index].name)
    }

    @Config(qualifiers = "w360dp-h800dp-port")
    @Test fun filterIgnoresAccentsAndTapPlays() {
        open()
        rule.find("Canal Informação")
        // The lowercase query without an accent still matches "Notícias 24h" and drops the other
        // channel.
        rule.onNode(hasSetTextAction()).performTextInput("noticias")
        rule.gone("Canal Informação")
        rule.tap("Notícias 24h")
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertEquals("Notícias 24h", PlayQueue.items[PlayQueue.index].name)
    }
}
