/*
 * Checks the login screen and saved lists: an Xtream login saves the list and opens home, blank or
 * refused input saves nothing, a pasted get.php link fills the fields, an M3U link needs its
 * scheme, and saved lists can be switched, renamed and removed.
 */
package com.talrenia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextReplacement
import com.talrenia.app.data.Profile
import com.talrenia.app.data.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val rule = appRule()
    @get:Rule val provider = ProviderRule()

    /**
     * Replaces the text of the first editable field showing label, whereas Kit's login adds to it.
     */
    private fun type(label: String, text: String) =
        rule.onAllNodes(hasSetTextAction() and hasText(label)).onFirst().performTextReplacement(text)

    private fun names() = Store.profiles().map { it.name }

    @Test fun xtreamLoginSavesTheListAndOpensHome() {
        rule.login(provider)
        rule.find("vence em", substring = true)
        val p = Store.current()!!
        assertEquals(listOf("xtream", provider.url, provider.user), listOf(p.type, p.server, p.user))
    }

    @Test fun blankFieldsAndARefusedLoginShowTheirMessageAndSaveNothing() {
        // Tapped with every field empty.
        rule.tap("Entrar")
        rule.find("Preencha servidor, usuário e senha.")
        rule.login(provider.url, provider.user, "errada")
        rule.find("Usuário ou senha incorretos")
        assertTrue(Store.profiles().isEmpty())
    }

    @Test fun pastedLinkFillsTheFieldsUntilTheyAreEdited() {
        // host:port alone raises no found-link message, so the message checked next comes from the
        // full link.
        type("Endereço do servidor", provider.url.substringAfter("://")) // host:port without a scheme is no link
        type("Endereço do servidor", "${provider.url}/get.php?username=${provider.user}&password=${provider.pass}")
        rule.find("Encontrei servidor, usuário e senha no link. É só confirmar.")
        rule.find(provider.url) // the server field holds the server alone
        // Once a field is edited the link's values are no longer used, so the wrong password must
        // be refused.
        type("Senha", "errada") // the fallback must not log in with the link's old password
        rule.tap("Entrar")
        rule.find("Usuário ou senha incorretos")
        assertTrue(Store.profiles().isEmpty())
    }

    @Test fun m3uLinkLogsInAndALinkWithoutSchemeShowsItsMessage() {
        rule.tap("Link M3U")
        type("Cole o link da lista M3U", "127.0.0.1/list.m3u")
        rule.tap("Entrar")
        rule.find("Cole o link completo da lista (começa com http).")
        type("Cole o link da lista M3U", "${provider.url}/list.m3u")
        rule.tap("Entrar")
        // Entrar disappearing means the login screen has closed.
        rule.gone("Entrar")
        rule.find("127.0.0.1") // the list's name in the greeting
        assertEquals("${provider.url}/list.m3u", Store.current()!!.m3u)
    }

    @Test fun savedListsSwitchEditAndRemove() {
        // Both lists are saved straight to Store, skipping the login screen, and Lista A is made
        // current.
        val a = Store.saveProfile(Profile("", "Lista A", "xtream", provider.url, provider.user, provider.pass))
        Store.saveProfile(Profile("", "Lista B", "", m3u = "${provider.url}/list.m3u"))
        Store.setCurrent(a.id)
        rule.tap("Personalizações")
        rule.find("vence em", substring = true) // Lista A's account
        rule.tap("Listas salvas")
        rule.tap("Lista B")
        rule.gone("Adicionar lista")
        rule.find("Link M3U") // an M3U list has no account line
        assertEquals("Lista B", Store.current()!!.name)
        rule.tap("Listas salvas")
        rule.tap("Editar")
        type("Nome da lista (opcional)", "Lista C")
        rule.tap("Entrar")
        rule.gone("Editar lista")
        // Renaming keeps the list in its place after Lista A.
        assertEquals(listOf("Lista A", "Lista C"), names())
        rule.tap("Remover")
        // The names are polled because the removal does not show in Store at once.
        rule.waitUntil(5_000) { names() == listOf("Lista A") }
        rule.find("vence em", substring = true) // Lista A's account again
        // Removing the last list returns to the login screen and leaves none saved.
        rule.tap("Remover")
        rule.find("Entrar")
        assertTrue(names().isEmpty())
    }
}
