package com.talrenia.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.HeartBroken
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import com.talrenia.app.player.PlayQueue
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

/**
 * Ações sobre itens: abrir item pelo tipo, tocar episódio com fila, toast e o
 * menu de contexto (favoritos, "não funciona" → esconder, tirar de continuar assistindo).
 */

/** Abre um item conforme o tipo. EPISODE toca direto via playEpisode. */
fun openItem(ctx: Context, nav: Nav, scope: CoroutineScope, item: Item, siblings: List<Item> = listOf(item)) {
    when (item.kind) {
        Kind.LIVE -> {
            // Canal ao vivo: abre a fila com os canais ao vivo da lista,
            // a partir do escolhido (ou do primeiro se não estiver nela).
            val queue = siblings.filter { it.kind == Kind.LIVE }
            // indexOfFirst gives -1 when the chosen channel isn't in siblings; clamping turns that
            // into 0, the first live channel.
            val idx = queue.indexOfFirst { it.key == item.key }.coerceAtLeast(0)
            PlayQueue.open(ctx, queue, idx)
        }
        Kind.VOD -> nav.open(Page.Movie(item))
        Kind.SERIES -> nav.open(Page.Show(item))
        // Launched on the caller's scope because playEpisode suspends while it fetches the series.
        Kind.EPISODE -> scope.launch { playEpisode(ctx, item) }
    }
}

/**
 * Abre um episódio com a fila de todos os episódios da série e retoma:
 * `startMs` >= 0 é usado como está; senão retoma da posição salva em Resume
 * (do início se não houver ou já tiver terminado). Só em Xtream a fila é
 * montada; nos outros casos, ou se falhar, toca só o episódio.
 */
suspend fun playEpisode(ctx: Context, ep: Item, startMs: Long = -1) {
    // A negative startMs, the default -1, means resume from the saved position instead of a fixed
    // start.
    val startAt = if (startMs >= 0) startMs else {
        val r = Store.resumeOf(ep)
        if (r == null || r.finished) 0L else r.pos
    }
    val queue = if (ep.seriesId.isBlank() || !Repo.isXtream) emptyList() else runCatching {
        // Builds a bare series item from the id alone, with an empty name. Flattening seasons in
        // order lets the queue run on from one season into the next.
        Repo.series(Item(ep.seriesId, "", Kind.SERIES)).seasons.flatMap { it.episodes }
    }.getOrDefault(emptyList())
    // -1 when the queue is empty (not Xtream, blank seriesId, fetch failed) or the episode isn't
    // in it; the next line then plays it alone at index 0.
    var idx = queue.indexOfFirst { it.id == ep.id }
    val list = if (idx >= 0) queue else { idx = 0; listOf(ep) }
    PlayQueue.open(ctx, list, idx, startAt)
}

fun toast(ctx: Context, msg: String) = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()

/** Copia a URL de reprodução do item para a área de transferência. */
fun Context.copyPlayUrl(item: Item, kind: Kind) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(kind.name, item.url))
    toast(this, "URL copiada")
}

@Composable
fun ItemMenu(item: Item, onDismiss: () -> Unit) {
    class Opt(val icon: ImageVector, val label: String, val run: () -> Unit)

    val ctx = LocalContext.current
    // Read once per item key; the label never needs refreshing because choosing any option closes
    // the dialog.
    val fav = remember(item.key) { Store.isFav(item) }
    val opts = mutableListOf<Opt>()
    opts += Opt(
        if (fav) Icons.Filled.HeartBroken else Icons.Filled.Favorite,
        if (fav) "Remover dos favoritos" else "Adicionar aos favoritos"
    ) { toast(ctx, if (Store.toggleFav(item)) "Adicionado aos favoritos" else "Removido dos favoritos") }
    // Ao vivo: canal que não toca pode ser escondido aqui; volta por Ajustes.
    if (item.kind == Kind.LIVE) {
        opts += Opt(Icons.Filled.Block, "Não funciona: esconder canal") {
            Repo.report(item)
            toast(ctx, "Canal escondido. Para trazer de volta: Ajustes")
        }
    }
    if (Store.resumeOf(item) != null) {
        opts += Opt(Icons.Filled.History, "Tirar de Continuar assistindo") {
            // Writes position 1 of length 1 rather than deleting the resume entry, so the item
            // reads as watched to the end.
            Store.saveResume(item, 1L, 1L)
            toast(ctx, "Removido")
        }
    }
    val focus = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.clip(RoundedCornerShape(22.dp)).background(Vx.panel).padding(18.dp).widthIn(min = 300.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Img(item.logo, item.name, Modifier.size(52.dp).clip(RoundedCornerShape(10.dp)), item.kind == Kind.LIVE)
                Spacer(Modifier.width(12.dp))
                Text(item.name, color = Vx.text, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            }
            Spacer(Modifier.height(14.dp))
            // The favourites option is always added, so index 0 always exists to receive the
            // initial focus.
            opts.forEachIndexed { i, o ->
                FocusBox(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp).then(if (i == 0) Modifier.focusRequester(focus) else Modifier),
                    onClick = { o.run(); onDismiss() },
                    focusScale = 1.03f
                ) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(o.icon, null, tint = Color(0xFF9A9AA8), modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(12.dp))
                        Text(o.label, fontSize = 16.sp)
                    }
                }
            }
        }
    }
    // Wrapped because requestFocus throws if the requester isn't attached to a node yet.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
}
