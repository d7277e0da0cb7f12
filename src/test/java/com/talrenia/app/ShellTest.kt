/*
 * Checks the app shell: which screen comes first, tab navigation, back handling and the update
 * notice. Tabs are checked twice, by tapping on the phone bar and by requesting focus on the rail
 * of a wide landscape screen, as a remote does. Each tab counts as opened once a text only its
 * screen shows is found. The update notice is driven by the "versao" value in the "aviso"
 * SharedPreferences, which the activity compares against its own version when created.
 */
package com.talrenia.app

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule val rule = appRule()
    @get:Rule val provider = ProviderRule()

    /**
     * Back is sent through the activity's dispatcher on the UI thread, as the system back button
     * is.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** Opens each tab (by tap, or on the rail by focus as a remote does) and waits for a text only its screen shows. */
    private fun opens(focus: Boolean, vararg tabs: Pair<String, String>) = tabs.forEach { (tab, text) ->
        if (focus) rule.find(tab).performSemanticsAction(SemanticsActions.RequestFocus) else rule.tap(tab)
        rule.find(text, substring = true)
    }

    /**
     * Before a list is saved, the login screen shows; after saveList, the home screen with the
     * expiry line appears.
     */
    @Test fun startsOnLoginThenEveryPhoneBarTabOpens() {
        rule.find("Entrar")
        saveList(provider)
        rule.find("vence em", substring = true)
        opens(false, "TV ao vivo" to "Todos os canais", "Guia" to "Agora", "Filmes" to "Drama", "Séries" to "Séries Nacionais",
            "Buscar" to "Canal, filme, série...", "Favoritos" to "Histórico", "Personalizações" to "Configurações",
            "Início" to "vence em")
    }

    /**
     * A 1280x720 dp landscape screen brings up the rail, where the settings tab is labelled
     * "Ajustes" instead of "Personalizações".
     */
    @Config(qualifiers = "w1280dp-h720dp-land")
    @Test fun everyRailTabOpens() {
        saveList(provider)
        opens(true, "TV ao vivo" to "Todos os canais", "Guia" to "Agora", "Filmes" to "Drama", "Séries" to "Séries Nacionais",
            "Buscar" to "Canal, filme, série...", "Favoritos" to "Histórico", "Ajustes" to "Configurações",
            "Início" to "vence em")
    }

    @Test fun backClosesThePageThenReturnsHome() {
        saveList(provider)
        rule.tap("Filmes")
        rule.tap("★ 8.4") // the card of "Coração Valente" (its rating)
        rule.find("Um escocês lidera a revolta contra o rei.")
        // The first back closes only the movie page and stays on the Filmes tab.
        back()
        rule.gone("Um escocês lidera a revolta contra o rei.")
        rule.find("Drama")
        // The second back returns to Início from another tab.
        back()
        rule.find("vence em", substring = true)
        // A back on Início finishes the activity.
        back()
        assertTrue(rule.activity.isFinishing)
    }

    @Test fun updateNoticeShowsOnceAfterAVersionChangeOnly() {
        val sp = rule.activity.getSharedPreferences("aviso", Context.MODE_PRIVATE)
        rule.find("Entrar")
        assertEquals(0, rule.onAllNodes(hasText("App atualizado")).fetchSemanticsNodes().size)
        // After a start with no stored version, the current one is written and no notice is shown.
        assertEquals("2.0.5", sp.getString("versao", null))
        // commit writes at once, so the recreated activity reads the older version.
        sp.edit().putString("versao", "2.0.4").commit()
        rule.activityRule.scenario.recreate()
        rule.find("O TalreNia foi atualizado para a versão 2.0.5.")
        rule.tap("OK")
        rule.gone("App atualizado")
        // After OK, the stored version matches again, so a new start shows no notice.
        rule.activityRule.scenario.recreate()
        rule.find("Entrar")
        rule.gone("App atualizado")
    }
}
