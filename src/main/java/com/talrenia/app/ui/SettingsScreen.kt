/*
 * Builds the settings screen as one scrolling list of grouped rows, each either a tappable
 * SettingRow or a Toggle that shows a switch. Most values are read from and written to Store. Rows
 * that must redraw after a change read Store.rev.intValue during composition, so they recompose
 * whenever that state changes. The account row combines the current Store profile with account
 * data loaded from Repo in a LaunchedEffect. Removing or creating the PIN is driven by two local
 * flags: the PIN row sets them, and the dialogs drawn after the list clear them.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Animation
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talrenia.app.data.Account
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import com.talrenia.app.data.Http

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun SettingsScreen() {
    val ctx = LocalContext.current
    val nav = LocalNav.current
    // Recalcula o perfil quando o Store muda.
    val rev = Store.rev.intValue
    // Stays null until the LaunchedEffect below loads it, so the first frames show the account row
    // without status, expiry or connection counts.
    var account by remember { mutableStateOf<Account?>(null) }
    // Only one of these flags is set per tap of the PIN row: pinDialog when no PIN exists,
    // pinCheck when one does.
    var pinDialog by remember { mutableStateOf(false) }
    var pinCheck by remember { mutableStateOf(false) }

    // Keyed on rev, so Store.current() runs again only after rev changes; between changes the
    // cached profile is reused.
    val profile = remember(rev) { Store.current() }
    // The effect is cancelled and relaunched whenever Repo.profile changes, so the account is
    // fetched again for the new profile.
    LaunchedEffect(Repo.profile) { account = Repo.account() }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item { Text("Configurações", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp)) }

        item { Group("Conta e listas") }
        item {
            // expires is treated as seconds and multiplied by 1000 to get milliseconds for Date;
            // null, zero or negative values give no date, so the expiry part is left out of the
            // line.
            val exp = account?.expires?.takeIf { it > 0 }
                ?.let { SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(it * 1000)) }
            val subLine = buildString {
                append(if (profile?.isXtream == true) profile.server else "Link M3U")
                // The !! is needed because account is a delegated var, which Kotlin cannot
                // smart-cast after the null check.
                if (account != null) append(" · ${account!!.status}")
                if (exp != null) append(" · vence em $exp")
                // The connection part appears only when maxConnections is above zero, so 1 active
                // of 2 allowed gives " · 1/2 telas".
                if (account != null && account!!.maxConnections > 0) append(" · ${account!!.activeConnections}/${account!!.maxConnections} telas")
            }
            // remember(nav) keeps one lambda instance across recompositions until nav changes;
            // both this row and the next open Page.Lists.
            SettingRow(Icons.Filled.Dns, profile?.name ?: "", subLine, onClick = remember(nav) { { nav.open(Page.Lists) } })
        }
        item {
            SettingRow(Icons.Filled.PlaylistAdd, "Listas salvas", "Trocar, adicionar ou remover listas", onClick = remember(nav) { { nav.open(Page.Lists) } })
        }
        item {
            // The size uses integer division, so 5,500,000 bytes becomes 5371 KB and then 5 MB. A
            // tap clears the HTTP cache and then Repo's in-memory data, so the next load fetches
            // from the server again.
            SettingRow(Icons.Filled.Refresh, "Atualizar canais e filmes",
                "Baixa tudo de novo do servidor (${Http.cacheSize() / 1024 / 1024} MB guardados)",
                onClick = remember(ctx) { { Http.clearCache(); Repo.clearMemory(); toast(ctx, "Pronto. As listas serão baixadas de novo.") } })
        }

        item { Group("Reprodução") }
        // Each of these rows receives the item's LazyItemScope as this.
        item { EngineSettingRow(this) }
        item { LiveFormatSettingRow(this) }
        item { BigBufferToggle(this) }
        item { AutoNextToggle(this) }
        item { SubtitlesToggle(this) }
        item { AudioLanguageSettingRow(this) }
        item {
            Store.rev.intValue // relido aqui: sem isso a linha não se redesenha quando o Store muda
            // Zero means the timer is off. Any other value is shown as a number of minutes.
            val supporting = if (Store.sleepMinutes == 0) {
                "Desligado"
            } else {
                "Depois de " + Store.sleepMinutes + " minutos de vídeo"
            }
            SettingRow(Icons.Filled.Bedtime, "Desligar sozinho", supporting) {
                // Step to the next sleep timer option, wrapping back to "off"
                val opts = listOf(0, 30, 60, 90, 120)
                // indexOf returns -1 for a value not in opts, so the next tap resets to 0 (off). For
                // example, 60 sits at index 2 and moves to 90, while 120 sits at index 4 and wraps, since
                // (4+1)%5 = 0.
                Store.sleepMinutes = opts[(opts.indexOf(Store.sleepMinutes) + 1) % opts.size]
            }
        }
        // This row and the next two only show a toast when tapped; they write nothing to Store and
        // their subtitles are fixed text.
        item {
            SettingRow(Icons.Filled.HighQuality, "Qualidade da transmissão", "Automática (recomendado)") {
                toast(ctx, "A qualidade é escolhida automaticamente conforme sua internet.")
            }
        }
        item {
            SettingRow(Icons.Filled.Subtitles, "Idioma da legenda", "Português") {
                toast(ctx, "As legendas seguem o áudio: DUB mostra português, ORIG mostra o idioma original.")
            }
        }
        item {
            SettingRow(Icons.AutoMirrored.Filled.VolumeUp, "Idioma do áudio", "DUB (dublado) ou ORIG (original)") {
                toast(ctx, "Use o seletor DUB/ORIG no topo dos títulos da seção Filmes.")
            }
        }

        item { Group("Aparência") }
        // Each toggle reads Store.rev to stay current, and writes the new value before calling
        // Store.notify(), so anything notify triggers sees the updated setting.
        item { Store.rev.intValue; Toggle(Icons.Filled.PlayCircle, "Reproduzir trailer no detalhe", "Toca um vídeo de prévia ao abrir um título",
            value = Store.trailerAutoplay, onChange = { Store.trailerAutoplay = it; Store.notify() }) }
        item { Store.rev.intValue; Toggle(Icons.Filled.AccountTree, "Agrupar temporadas e grupos", "Organiza as listas por grupos (como no Netflix)",
            value = Store.grouping, onChange = { Store.grouping = it; Store.notify() }) }
        item { Store.rev.intValue; Toggle(Icons.Filled.Animation, "Animações", "Transições e efeitos de foco",
            value = Store.animations, onChange = { Store.animations = it; Store.notify() }) }

        item { Group("Controle parental") }
        item {
            Store.rev.intValue
            SettingRow(Icons.Filled.Lock, "PIN para conteúdo adulto",
                if (Store.pin.isBlank()) "Desligado: toque para criar" else "Ligado: toque para remover",
                onClick = remember(ctx) { {
                    // Tapping with no PIN opens the create dialog; with a PIN set, the current one
                    // must be entered before it is removed.
                    if (Store.pin.isBlank()) pinDialog = true
                    else pinCheck = true
                } })
        }

        item { Group("Dados") }
        item {
            Store.rev.intValue
            // The count is read during composition, so it reflects the list at the time this row is drawn.
            SettingRow(Icons.Filled.VisibilityOff, "Categorias ocultas: " + Store.hiddenCats().size,
                "Toque para mostrar todas de novo (segure uma categoria para ocultar)") {
                // Only the hidden-category list is reset; the count in the title changes on the
                // next redraw of this item.
                Store.unhideAllCats()
            }
        }
        item {
            Store.rev.intValue
            SettingRow(Icons.Filled.Block, "Canais escondidos: " + Store.badChannels().size,
                "Canais marcados como \"não funciona\". Toque para trazer de volta") {
                // The stored marks are cleared first, then Repo's in-memory data, so both are emptied by one
                // tap.
                Store.clearBad()
                Repo.clearMemory()
            }
        }

        item { Group("Sincronização") }
        // Clears the history through Store and then confirms with a toast; nothing asks the user
        // before clearing.
        item { SettingRow(Icons.Filled.DeleteSweep, "Limpar histórico", "Apaga Continuar assistindo e Canais recentes", onClick = remember(ctx) { { Store.clearHistory(); toast(ctx, "Histórico limpo") } }) }

        item { Group("Sobre") }
        // Tapping the about row only shows a toast.
        item {
            SettingRow(Icons.Filled.Info, "TalreNia", "versão 2.0.5 · feito por @dev_exemplo") {
                toast(ctx, "TalreNia 2.0.5")
            }
        }
    }

    // The dialogs are composed after the LazyColumn, outside its items, so they depend only on the
    // two flags and not on which rows are on screen.
    if (pinDialog) {
        // This callback only closes the dialog and shows a toast; it does not write Store.pin
        // itself.
        val okCreated = remember(ctx) { { pinDialog = false; toast(ctx, "PIN criado") } }
        val cancel = remember { { pinDialog = false } }
        PinDialog(onOk = okCreated, onDismiss = cancel, setNew = true)
    }
    // On success the PIN is cleared, adult content is locked again for the session, and the PIN
    // row then shows the off text because the PIN is blank.
    if (pinCheck) PinDialog("Digite o PIN atual", onOk = { pinCheck = false; Store.pin = ""; Session.adultUnlocked = false; toast(ctx, "PIN removido") },
        onDismiss = { pinCheck = false })
}

/**
 * Draws a section header in upper case with extra top padding, to separate groups inside the list.
 */
@Composable
internal fun Group(title: String) {
    Text(title.uppercase(), color = Vx.accent2, fontSize = 12.sp, fontWeight = FontWeight.Black,
        letterSpacing = 1.5.sp, modifier = Modifier.padding(top = 18.dp, bottom = 4.dp))
}

/**
 * Lays out a full-width clickable row with an icon tile, a title and an optional subtitle; the
 * colors of the row, tile and subtitle switch on the Boolean f that FocusBox passes in.
 */
@Composable
internal fun SettingRow(icon: ImageVector, title: String, sub: String, onClick: () -> Unit) {
    // The width fills the list but is capped at 900 dp, so rows do not stretch across very wide
    // screens.
    FocusBox(Modifier.fillMaxWidth().widthIn(max = 900.dp), focusScale = 1.02f, onClick = onClick) { f ->
        Row(
            Modifier.fillMaxWidth().background(if (f) Vx.accent else Vx.card).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(40.dp).clip(RoundedCornerShape(10.dp))
                    .background(if (f) Color.White.copy(alpha = 0.2f) else Vx.line),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, tint = Color.White, modifier = Modifier.size(22.dp)) }
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column whatever width is left after the 40 dp tile and the
            // 14 dp spacer.
            Column(Modifier.weight(1f)) {
                Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // A blank subtitle is skipped entirely, so the row shows a single line of text.
                if (sub.isNotBlank()) Text(sub, color = if (f) Color.White.copy(alpha = 0.85f) else Vx.muted, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Uses the same layout as SettingRow, adding a trailing Switch; unlike SettingRow, the subtitle is
 * always drawn.
 */
@Composable
internal fun Toggle(icon: ImageVector, title: String, sub: String, value: Boolean, onChange: (Boolean) -> Unit) {
    // Keyed on value as well as onChange, so the click lambda is rebuilt after each change and
    // always sends the opposite of the value now shown; true becomes false and false becomes true.
    val toggle = remember(onChange, value) { { onChange(!value) } }
    FocusBox(Modifier.fillMaxWidth().widthIn(max = 900.dp), focusScale = 1.02f, onClick = toggle) { f ->
        Row(
            Modifier.fillMaxWidth().background(if (f) Vx.accent else Vx.card).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(40.dp).clip(RoundedCornerShape(10.dp))
                    .background(if (f) Color.White.copy(alpha = 0.2f) else Vx.line),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, tint = Color.White, modifier = Modifier.size(22.dp)) }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(sub, color = if (f) Color.White.copy(alpha = 0.85f) else Vx.muted, fontSize = 13.sp)
            }
            // With onCheckedChange null the Switch handles no input of its own; the whole row's
            // click goes through toggle, and the switch only displays value.
            Switch(checked = value, onCheckedChange = null,
                colors = SwitchDefaults.colors(checkedTrackColor = Vx.ok))
        }
    }
}
