/*
 * Shows the form that creates or edits an IPTV list profile, along with the screen of saved lists.
 * LoginScreen keeps each field in remembered Compose state, prefilled from the stored profile that
 * editId selects. Pasting a link with username and password query parameters fills the server
 * fields through splitXtreamLink. On submit, a coroutine first tries the server check. If that
 * fails, it downloads and parses an M3U link with several user agents. It then saves the Profile,
 * records the working agent and points the repository at it before calling onDone. friendly turns
 * connection exceptions into messages, and ListsScreen reloads profiles whenever the store
 * revision changes.
 */
package com.talrenia.app.ui

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Http
import com.talrenia.app.data.M3u
import com.talrenia.app.data.Profile
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun normalizeServer(s: String): String {
    var url = s.trim().trimEnd(*charArrayOf())
    // Returning early keeps an empty field empty, so submit's isBlank check still catches it
    // instead of working on a prefixed address.
    if (url.isEmpty()) return url
    if (!Regex("", RegexOption.IGNORE_CASE).containsMatchIn(url)) url = "http://$url"
    return url.replace(Regex("", RegexOption.IGNORE_CASE), "").trimEnd(*charArrayOf())
}

/** Aceita o link completo com username e password e separa servidor, usuário e senha. */
fun splitXtreamLink(link: String): Triple<String, String, String>? {
    // runCatching and the isHierarchical filter make malformed or opaque text yield null instead
    // of throwing, since Uri.getQueryParameter does not support opaque URIs.
    val u = runCatching { Uri.parse(link.trim()) }.getOrNull()?.takeIf { it.isHierarchical } ?: return null
    // Only a missing parameter gives null; a parameter present with an empty value still passes.
    val user = u.getQueryParameter("username") ?: return null
    val pass = u.getQueryParameter("password") ?: return null
    val port = if (u.port > 0) ":${u.port}" else ""
    return Triple("${u.scheme ?: "http"}://${u.host}$port", user, pass)
}

/**
 * editId picks the stored profile to prefill and whose id is reused. firstRun changes the title
 * and hides Cancel. onDone runs after a successful save or on Cancel.
 */
@Composable
fun LoginScreen(editId: String?, firstRun: Boolean, onDone: () -> Unit) {
    // Keyed on editId, so the lookup reruns only when a different profile is edited; an unknown id
    // leaves existing null, and the form acts as a new list.
    val existing = remember(editId) { editId?.let { id -> Store.profiles().find { it.id == id } } }
    var mode by remember { mutableStateOf(existing?.type ?: "xtream") }
    var name by remember { mutableStateOf(existing?.name ?: "") }
    var server by remember { mutableStateOf(existing?.server ?: "") }
    var user by remember { mutableStateOf(existing?.user ?: "") }
    var pass by remember { mutableStateOf(existing?.pass ?: "") }
    var m3uUrl by remember { mutableStateOf(existing?.m3u ?: "") }
    var showPass by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    // Both the raw state objects and delegated vars are kept because HintText and ErrorText take
    // the state objects themselves.
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    val hintState = remember { mutableStateOf("") }
    var hint by hintState
    // Editing the server, user or password clears this. The fallback in submit then builds a
    // get.php link from the fields instead of reusing a pasted one.
    var lastLink by remember { mutableStateOf(existing?.m3u ?: "") } // link completo colado, p/ fallback

    val scope = rememberCoroutineScope()
    // Se o texto tiver usuário e senha, preenche servidor, usuário e senha sozinho.
    fun smartFill(s: String, link: Boolean) {
        splitXtreamLink(s)?.let { (srvFilled, uFilled, pFilled) ->
            lastLink = s.trim()
            server = srvFilled; user = uFilled; pass = pFilled
            hint = if (link) "Link com usuário e senha: vou tentar primeiro pelo servidor (com guia e detalhes) e, se não der, pelo link."
                   else "Encontrei servidor, usuário e senha no link. É só confirmar."
        }
    }

    // Clearing the error and setting busy disables the button. The work runs in the composition's
    // coroutine scope, and finally resets busy on every outcome.
    fun submit() {
        error = ""; busy = true
        scope.launch {
            // Runs on the IO dispatcher and tries the current Http.apiUa first, then each entry of
            // Http.UA_LIST. distinct drops the repeat when the current agent is already in the
            // list.
            suspend fun asM3u(link: String, host: String): Profile {
                val parsed = withContext(Dispatchers.IO) {
                    var lastErr: Exception? = null
                    var got: M3u.Parsed? = null
                    for (ua in (listOf(Http.apiUa) + Http.UA_LIST).distinct()) {
                        try {
                            val file = Http.fetchFile(link, 0L, ua)
                            val p = M3u.parse(file)
                            // The first agent whose file parses to at least one item wins and is
                            // kept as Http.apiUa for later requests. A download or parse error or
                            // an empty result moves on to the next agent.
                            if (p.items.values.sumOf { it.size } > 0) { Http.apiUa = ua; got = p; break }
                        } catch (e: Exception) { lastErr = e }
                    }
                    // If no agent gives items, the last caught exception is rethrown for friendly.
                    // If every attempt parsed but found nothing, the no-channels message is thrown
                    // instead.
                    got ?: throw (lastErr ?: Exception("Não achei canais nesse link."))
                }
                if (parsed.items.values.sumOf { it.size } == 0) throw Exception("Não achei canais nesse link.")
                val pid = existing?.id ?: ""
                val nm = if (name.isNotBlank()) name else host
                return Profile(id = pid, name = nm, type = "", m3u = link)
            }

            try {
                // Link mode also takes this path when the pasted link carries username and
                // password, because smartFill has already copied them into server, user and pass.
                val profile = if (mode == "xtream" || (mode == "" && splitXtreamLink(m3uUrl) != null)) {
                    val srv = normalizeServer(server)
                    if (srv.isBlank() || user.isBlank()) throw Exception("Preencha servidor, usuário e senha.")
                    // The check's outcome is read through isSuccess instead of being caught, so
                    // its failure is still available for the fallback below.
                    val x = withContext(Dispatchers.IO) { xtreamCheck(srv, user, pass) }
                    if (x.isSuccess) {
                        val pid = existing?.id ?: ""
                        // Without a typed name, the server's host is used, or a default label when
                        // Uri finds no host.
                        val nm = name.ifBlank { Uri.parse(srv).host ?: "Minha lista" }
                        Profile(
                            id = pid, name = nm, type = "xtream", server = srv,
                            user = user.trim(), pass = pass.trim()
                        )
                    } else {
                        // Modo servidor falhou: tenta pelo link M3U, o colado ou um montado a partir do servidor.
                        val link = lastLink.ifBlank {
                            "$srv/get.php?username=${URLEncoder.encode(user.trim(), "UTF-8")}" +
                            "&password=${URLEncoder.encode(pass.trim(), "UTF-8")}&type=m3u_plus&output=ts"
                        }
                        hint = "O modo servidor não respondeu. Tentando pelo link M3U..."
                        val host = srv.substringAfter("://").substringBefore('/').substringBefore(':')
                        // If the M3U fallback also fails, its error is dropped and the server
                        // check's exception is thrown, so the message concerns the server attempt.
                        runCatching { asM3u(link, host) }.getOrElse { throw x.exceptionOrNull()!! }
                    }
                } else {
                    val link = m3uUrl.trim()
                    // Text without a scheme separator is rejected before any download.
                    if (!link.contains("://")) throw Exception("Cole o link completo da lista (começa com http).")
                    val host = link.substringAfter("://").substringBefore('/').substringBefore(':')
                    asM3u(link, host)
                }
                // From here on, the id of the returned profile is used for the agent, the current
                // selection and the repository, not the id that was passed in.
                val saved = Store.saveProfile(profile)
                // Records the agent that last worked, which asM3u may have just changed, for this
                // profile.
                Store.setUa(saved.id, Http.apiUa)
                // The repository is cleared before the current id changes and only then given the
                // saved profile; onDone runs last.
                Repo.use(null); Store.setCurrent(saved.id); Repo.use(saved); onDone()
            } catch (e: Exception) {
                // Every failure lands here and is shown through friendly, including the validation
                // messages thrown above.
                error = friendly(e)
            } finally { busy = false }
        }
    }

    Box(
        Modifier.fillMaxSize().background(Vx.bg),
        contentAlignment = Alignment.Center
    ) {
        // Capped at 560dp and scrollable, so the form fits both wide and small screens.
        Column(
            Modifier.widthIn(max = 560.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier.size(78.dp).clip(RoundedCornerShape(20.dp)).background(Vx.accent),
                contentAlignment = Alignment.Center
            ) { Text("", color = Color.White, fontSize = 46.sp, fontWeight = FontWeight.Black) }
            Spacer(Modifier.height(16.dp))
            Text(
                when { firstRun -> ""; existing != null -> "Editar lista"; else -> "Nova lista" },
                color = Vx.text, fontSize = 26.sp, fontWeight = FontWeight.Bold
            )
            Text("TV ao vivo, filmes e séries da sua lista IPTV", color = Vx.muted, fontSize = 14.sp)
            Spacer(Modifier.height(22.dp))

            // Switching chips keeps the other mode's fields in state, so switching back shows them
            // unchanged.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Chip("Servidor, usuário e senha", mode == "xtream", Icons.Filled.Dns) { mode = "xtream" }
                Chip("Link M3U", mode == "", Icons.Filled.Link) { mode = "" }
            }
            Spacer(Modifier.height(18.dp))

            val fm = Modifier.fillMaxWidth().padding(vertical = 5.dp)
            OutlinedTextField(name, { name = it }, label = { Text("Nome da lista (opcional)") }, modifier = fm, singleLine = true)
            if (mode == "xtream") {
                // Clearing lastLink before smartFill keeps a full link pasted into the server box
                // as the fallback, while any other edit discards it.
                OutlinedTextField(server, { server = it; lastLink = ""; smartFill(it, false) },
                    label = { Text("Endereço do servidor") }, placeholder = { Text("https://servidor.example:8080") },
                    modifier = fm, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
                OutlinedTextField(user, { user = it; lastLink = "" }, label = { Text("Usuário") }, modifier = fm, singleLine = true)
                OutlinedTextField(pass, { pass = it; lastLink = "" }, label = { Text("Senha") }, modifier = fm, singleLine = true,
                    visualTransformation = if (showPass) VisualTransformation.None
                        else PasswordVisualTransformation(),
                    trailingIcon = { IconButton({ showPass = !showPass }) { Icon(if (showPass) LoginIcons.eyeOff else LoginIcons.eye, null) } })
            } else {
                // Each keystroke reruns smartFill, so pasting a full link fills the hidden server
                // fields that submit then uses.
                OutlinedTextField(m3uUrl, { m3uUrl = it; smartFill(it, true) },
                    label = { Text("Cole o link da lista M3U") }, modifier = fm, minLines = 2,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
            }

            // Each message shows only while non-empty; submit clears the error but never the hint.
            AnimatedVisibility(visible = hint.isNotEmpty()) { HintText(hintState)(this) }
            AnimatedVisibility(visible = error.isNotEmpty()) { ErrorText(errorState)(this) }
            Spacer(Modifier.height(18.dp))

            // enabled follows busy, so a second submit cannot start while one is running.
            Button(
                onClick = { submit() }, modifier = Modifier.fillMaxWidth().height(54.dp), enabled = !busy
            ) {
                if (busy) {
                    CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
                    Text("   Conectando...")
                } else Text("Entrar", fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            // On first run there is no Cancel, so onDone is reached only through a successful
            // save.
            if (!firstRun) TextButton(onClick = onDone) { Text("Cancelar") }

            Spacer(Modifier.height(10.dp))
            Text(
                "Dica: cole o link completo (com username e password) que o app separa tudo sozinho.",
                color = Vx.muted, fontSize = 12.sp
            )
        }
    }
}

/**
 * Checks run in order and ignore case, so a message with both resolve and timeout words gets the
 * host text. Non-blank messages that match nothing pass through unchanged, including the
 * validation texts thrown in submit.
 */
fun friendly(e: Throwable): String {
    val m = e.message ?: ""
    return when {
        m.contains("Unable to resolve host", true) || m.contains("UnknownHost", true) ->
            "Não encontrei esse servidor. Confira o endereço e a internet."
        m.contains("timeout", true) -> "O servidor demorou demais para responder."
        m.contains("refused", true) || m.contains("failed to connect", true) ->
            "O servidor recusou a conexão. Confira o endereço e a porta."
        // Also covers a null message, which became an empty string above.
        m.isBlank() -> "Algo deu errado. Tente de novo."
        else -> m
    }
}

/**
 * The remember blocks are keyed on the store revision, so profiles and the current id are reread
 * only when it changes.
 */
@Composable
fun ListsScreen() {
    val nav = LocalNav.current
    val rev = Store.rev.intValue
    val profiles = remember(rev) { Store.profiles() }
    val currentId = remember(rev) { Store.current()?.id }
    Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { nav.back() }) { Icon(LoginIcons.left, "Voltar") }
            Text("Listas salvas", color = Vx.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows are keyed by profile id so each row keeps its state when the list changes, and
            // the footer item always comes after them.
            items(profiles, key = { it.id }) { p ->
                ProfileItem(profiles, currentId, nav, p)
            }
            item {
                ListsFooter(nav, currentId, profiles)
            }
        }
    }
}
