/*
 * Checks the home screen after login: greeting, hero and the new and top-rated rows, that rows
 * with nothing to show stay hidden, that favouriting and opening cards work, and that played
 * channels appear under recents newest first.
 */
package com.talrenia.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Store
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class HomeTest {
    @get:Rule val rule = appRule()
    @get:Rule val provider = ProviderRule()

    /**
     * Passes only if no node has any of these texts.
     */
    private fun none(vararg texts: String) = texts.forEach { rule.onAllNodesWithText(it).assertCountEquals(0) }

    @Test fun homeShowsGreetingHeroAndFilledRowsAndCardsOpenTheirItem() {
        rule.login(provider)
        rule.find("vence em", substring = true)
        rule.find("Filme novo", substring = true) // the hero
        rule.find("Filmes novos")
        // Scrolls the first scrollable node to each row title, so the rows must exist even when
        // they are off screen.
        val home = rule.onAllNodes(hasScrollToNodeAction()).onFirst()
        listOf("Séries novas", "Filmes mais bem avaliados", "Filmes novos").forEach { home.performScrollToNode(hasText(it)) }
        // On a fresh list nothing was watched or favourited, so these rows are absent.
        none("Continuar assistindo", "Canais recentes", "Favoritos")
        rule.longTap("★ 9.1") // "Fúria na Estrada"
        rule.tap("Adicionar aos favoritos")
        rule.find("Favoritos")
        rule.tap("★ 5.8") // "O Último Trem"
        rule.find("Uma viagem sem volta pelo sertão.")
    }

    @Test fun playedChannelsShowInRecentsLastFirst() {
        saveList(provider)
        rule.find("Filmes novos")
        none("Canais recentes")
        // as PlayController does when a channel starts playing
        Store.pushRecentLive(Item("101", "Notícias 24h", Kind.LIVE))
        // The second push becomes the newest, so the single ÚLTIMO badge must sit on this
        // channel's card.
        Store.pushRecentLive(Item("104", "Esporte Total", Kind.LIVE))
        rule.find("Canais recentes")
        rule.onAllNodesWithText("ÚLTIMO").assertCountEquals(1)
        rule.onNode(hasText("ÚLTIMO") and hasText("ET")).assertExists() // Esporte Total's card
    }
}
