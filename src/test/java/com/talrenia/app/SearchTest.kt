/*
 * Drives the search screen of MainActivity under Robolectric, with a provider from ProviderRule,
 * and checks which result headings appear, which searches are remembered in Store, and where
 * favourites and played movies show up. Each test calls saveList, opens the Buscar tab and types a
 * query. It then moves the Compose main clock forward by hand, because the screen waits on a
 * debounce and on a history delay before acting.
 */
package com.talrenia.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search and favourites. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val provider = ProviderRule()

    /** Types into the search field and lets the screen's debounce (350 ms) and history delay (1.5 s) run. */
    private fun type(q: String) { rule.onNode(hasSetTextAction()).performTextInput(q); rule.mainClock.advanceTimeBy(400) }

    /**
     * saveList must run before the tab opens, so that the search has a list to look in.
     */
    private fun open(q: String) { saveList(provider); rule.tap("Buscar"); type(q) }

    /** Scrolls the results to a card's name and long-presses the card above it. */
    private fun hold(name: String) {
        // Results sit in a lazy list, so a card further down may not exist yet; scrolling to its
        // name composes it before it is touched.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(name, true))
        // The offset is relative to the name node's bounds, so y = -40 puts the press 40 px above
        // the text, on the card.
        rule.find(name, true).performTouchInput { longClick(Offset(centerX, -40f)) }
        rule.waitForIdle()
    }

    @Test fun searchIgnoresAccentsNeedsTwoLettersAndRemembersFinishedSearches() {
        open("a")
        // Real time passes here as well as the idle wait, so a search started on one letter would
        // have time to show a heading.
        Thread.sleep(1000); rule.waitForIdle()
        // One letter alone gives neither a results heading nor the empty message, so no search
        // runs under two letters.
        assertEquals(0, rule.onAllNodes(hasText("Canais (", true) or hasText("Nada encontrado")).fetchSemanticsNodes().size)
        // The query is now "ao". It matches "Ação" and "Informação", so accents are ignored when
        // matching.
        type("o")
        rule.find("Canais (2)"); rule.find("Ação TV", true); rule.find("Canal Informação", true)
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Coração Valente"))
        rule.find("Filmes (2)")
        // Together with the earlier 400 ms, this passes the 1.5 s history delay, so "ao" counts as
        // a finished search.
        rule.mainClock.advanceTimeBy(1600)
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.find("Pesquisas recentes")
        // Only "ao" is stored: the one-letter "a" never lasted long enough to be saved.
        assertEquals(listOf("ao"), Store.recentSearches())
        rule.tap("ao")
        // Tapping a recent search fills the field again, so the debounce has to pass once more.
        rule.mainClock.advanceTimeBy(400)
        rule.find("Canais (2)")
    }

    @Test fun aMenuFavouriteAndAPlayedMovieShowInTheirTabs() {
        open("ao")
        hold("Coração Valente")
        rule.tap("Adicionar aos favoritos")
        // 5 s of 20 s is not near the end, so the movie goes to history as unfinished.
        Store.saveResume(runBlocking { Repo.all(Kind.VOD) }.first { it.name == "Missão Resgate" }, 5_000, 20_000)
        rule.tap("Favoritos")
        // The first Favoritos tab has nothing to show, because the only favourite is a movie.
        rule.find("Sem favoritos aqui")
        // The ancestor test picks the "Filmes" tab inside the scrollable row, not the app's own
        // "Filmes" tab.
        rule.onNode(hasText("Filmes") and hasAnyAncestor(hasScrollAction())).performClick()
        rule.find("Coração Valente")
        rule.tap("Histórico")
        rule.find("Missão Resgate")
        // History holds only the played movie; the favourite that was never played is not in it.
        rule.gone("Coração Valente")
    }
}
