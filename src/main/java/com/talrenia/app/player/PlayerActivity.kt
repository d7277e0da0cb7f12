/*
 * Full-screen player: the activity builds a PlayerUiState around a bare FrameLayout that the
 * engine draws into, and lays Compose controls over it. PlayerScreen reads controller flags
 * (ended, buffering, failed, status, revision) to decide what to show. Most chips call
 * PlayerUiState, while retry, engine switching and track picks go straight to the controller or
 * its engine. The activity saves the resume point on stop and releases the controller on destroy.
 * Tracks and ChannelList are drawn inside the control overlay, so they are visible only while the
 * controls are.
 */
package com.talrenia.app.player

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.talrenia.app.data.Item
import com.talrenia.app.data.Store
import com.talrenia.app.ui.Chip
import com.talrenia.app.ui.FocusBox
import com.talrenia.app.ui.VoxTheme
import com.talrenia.app.ui.Vx
import com.talrenia.app.ui.fmtMs
import kotlinx.coroutines.delay

/** Tela do player: o FrameLayout do motor sob uma camada de controles em Compose. */
class PlayerActivity : ComponentActivity() {
    /**
     * Set in onCreate before setContent and start; because it is lateinit, reading it earlier
     * throws.
     */
    lateinit var ui: PlayerUiState
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The FrameLayout is created here and passed in, so one view both hosts the engine and is
        // shown by AndroidView in PlayerScreen.
        ui = PlayerUiState(this, FrameLayout(this))
        // The close callback, used by the sleep timer, finishes the activity.
        setContent { VoxTheme { PlayerScreen(ui) { finish() } } }
        // Runs after setContent; start opens PlayQueue's current item at PlayQueue.startMs.
        ui.start()
    }

    /**
     * Saving on stop keeps the position when the screen goes to the background; onDestroy only
     * releases and does not save again.
     */
    override fun onStop() { super.onStop(); ui.saveResume() }

    /**
     * Frees the controller before the activity itself is torn down.
     */
    override fun onDestroy() { ui.release(); super.onDestroy() }
}

/**
 * controls switches the overlay on and off; pos and dur are a polled snapshot of the engine,
 * refreshed only while the controls are shown.
 */
@Composable
private fun PlayerScreen(ui: PlayerUiState, close: () -> Unit) {
    val c = ui.controller
    var controls by remember { mutableStateOf(true) }
    var pos by remember { mutableLongStateOf(0L) }
    var dur by remember { mutableLongStateOf(0L) }

    // Fim do item: próximo da fila se "próximo episódio" estiver ligado.
    LaunchedEffect(c.ended) {
        // The effect reruns whenever ended changes; only the change to true acts.
        if (!c.ended) return@LaunchedEffect
        // Example: with 3 items at index 1, it plays index 2. At index 2 (lastIndex), or with
        // autoNext off, it saves the resume point and shows the controls instead.
        if (Store.autoNext && ui.index < ui.items.lastIndex) ui.playIndex(ui.index + 1)
        else { ui.saveResume(); controls = true }
    }
    // Temporizador de sono.
    LaunchedEffect(Unit) {
        // Read once, at first composition, so changing the setting during playback does not reset
        // the timer. A value of 0 or less means no timer; for example, 30 closes the player after
        // 1,800,000 ms.
        val m = Store.sleepMinutes
        if (m > 0) { delay(m * 60_000L); close() }
    }
    LaunchedEffect(controls) {
        // Polls every 500 ms while the controls are visible. When controls turns false the effect
        // restarts and the loop exits at once. With no engine, both values read 0.
        while (controls) { pos = c.engine?.position() ?: 0L; dur = c.engine?.duration() ?: 0L; delay(500) }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // AndroidView only displays the host that PlayController draws into.
        AndroidView({ ui.host }, Modifier.fillMaxSize())
        // When the controls are hidden, a full-screen FocusBox brings them back on click. When
        // they are shown, a tap on the dimmed backdrop hides them again, with no ripple because
        // the indication is null.
        if (!controls) FocusBox(Modifier.fillMaxSize(), RoundedCornerShape(0.dp), 1f, onClick = { controls = true }) { }
        else Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = .45f))
            .clickable(remember { MutableInteractionSource() }, null) { controls = false }) {
            Column(Modifier.align(Alignment.TopStart).padding(24.dp)) {
                Text(ui.item?.name ?: "", color = Vx.text, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                // Recomputed only when revision or engineName changes, so the engine is not asked
                // for video info on every recomposition.
                val info = remember(c.revision, c.engineName) { c.engine?.videoInfo().orEmpty() }
                // Blank parts are dropped, so with no info only the engine name shows, without a
                // stray separator.
                Text(listOf(c.engineName, info).filter { it.isNotBlank() }.joinToString(" · "), color = Vx.muted, fontSize = 12.sp)
            }
            // Live items get a side channel list; the progress bar and seek chips below are shown
            // only when the item is not live.
            if (ui.live) ChannelList(ui, Modifier.align(Alignment.CenterEnd).padding(top = 90.dp, bottom = 90.dp))
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(24.dp)) {
                if (!ui.live) Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(fmtMs(pos), color = Vx.text, fontSize = 13.sp)
                    // A zero duration keeps the progress at 0 instead of dividing by it. Example:
                    // pos 30,000 and dur 120,000 give 0.25.
                    LinearProgressIndicator(progress = { if (dur > 0) pos.toFloat() / dur else 0f },
                        modifier = Modifier.weight(1f).padding(horizontal = 12.dp).height(4.dp),
                        color = Vx.accent2, trackColor = Vx.line)
                    Text(fmtMs(dur), color = Vx.text, fontSize = 13.sp)
                }
                Row(Modifier.padding(top = 12.dp).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The previous and next chips appear only when a neighbouring item exists in
                    // the queue.
                    if (ui.index > 0) Chip("Anterior", icon = Icons.Filled.SkipPrevious) { ui.playIndex(ui.index - 1) }
                    if (!ui.live) Chip("-10s", icon = Icons.Filled.Replay10) { ui.seekBy(-10_000) }
                    Chip(if (ui.paused) "Continuar" else "Pausar", icon = if (ui.paused) Icons.Filled.PlayArrow else Icons.Filled.Pause) { ui.togglePause() }
                    if (!ui.live) Chip("+10s", icon = Icons.Filled.Forward10) { ui.seekBy(10_000) }
                    if (ui.index < ui.items.lastIndex) Chip("Próximo", icon = Icons.Filled.SkipNext) { ui.playIndex(ui.index + 1) }
                    // The label shows the current speed, for example "1.0x"; each tap moves to the
                    // next step in the cycle.
                    if (!ui.live) Chip("${ui.speed}x", icon = Icons.Filled.Speed) { ui.cycleSpeed() }
                    // Audio comes first, then subtitles; each chip draws nothing when the engine
                    // offers no tracks of its kind.
                    Tracks(ui, false)
                    Tracks(ui, true)
                    // ui.aspect indexes the ASPECTS labels; cycleAspect wraps it modulo
                    // ASPECTS.size.
                    Chip(ASPECTS[ui.aspect], icon = Icons.Filled.AspectRatio) { ui.cycleAspect() }
                }
            }
        }
        // Drawn after the overlay, so the spinner, status text and failure chips show whether or
        // not the controls are visible.
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            // The spinner hides once failed is set, so a failure shows only the message and the
            // two recovery chips.
            if (c.buffering && !c.failed) CircularProgressIndicator(color = Vx.accent)
            if (c.status.isNotBlank()) Text(c.status, color = Vx.text, fontSize = 15.sp, modifier = Modifier.padding(12.dp))
            if (c.failed) Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Chip("Tentar de novo") { c.retry() }
                Chip("Trocar motor") { c.switchEngine() }
            }
        }
    }
}

/** Escolha de faixa de áudio ou de legenda; some quando o motor não oferece nenhuma. */
@Composable
private fun Tracks(ui: PlayerUiState, subs: Boolean) {
    val c = ui.controller
    var open by remember { mutableStateOf(false) }
    // The options are reread when revision changes or when the menu opens or closes, so the check
    // marks match the engine's selection each time the menu opens.
    val opts = remember(c.revision, open) { c.engine?.let { if (subs) it.subtitleTracks() else it.audioTracks() }.orEmpty() }
    // With no options, nothing is drawn, not even the chip.
    if (opts.isEmpty()) return
    Box {
        Chip(if (subs) "Legendas" else "Áudio", icon = if (subs) Icons.Filled.ClosedCaption else Icons.Filled.Audiotrack) { open = true }
        DropdownMenu(open, { open = false }) {
            // Only subtitles get an off entry; it passes null as the track id.
            if (subs) DropdownMenuItem({ Text("Desligar") }, { c.engine?.selectSubtitle(null); open = false })
            opts.forEach { t ->
                DropdownMenuItem({ Text((if (t.selected) "✓ " else "") + t.label) }, {
                    // Any pick calls the engine with that track's id and then closes the menu.
                    if (subs) c.engine?.selectSubtitle(t.id) else c.engine?.selectAudio(t.id)
                    open = false
                })
            }
        }
    }
}

/** Lista de canais da fila (ao vivo); um clique troca de canal. */
@Composable
private fun ChannelList(ui: PlayerUiState, modifier: Modifier) {
    // The list starts scrolled to the playing channel; the initial index applies only when the
    // list state is first created.
    LazyColumn(modifier.width(340.dp).fillMaxHeight().background(Vx.panel.copy(alpha = .9f)),
        rememberLazyListState(ui.index)) {
        // The key lambda maps each row to its Item.key, so a row keeps its remembered state while
        // the queue is redrawn.
        items(ui.items.size, ChannelItemKey({ _, ch -> (ch as Item).key }, ui.items), ChannelItemContentType(ui.items)) { i ->
            val ch = ui.items[i]
            // Holds the row's now-playing text for NowPlayingLoader to fill; it starts empty.
            val np = remember { mutableStateOf("") }
            // Reloads when the row's channel key changes.
            LaunchedEffect(ch.key) { NowPlayingLoader(ch, np)() }
            // A click runs PlayIndexAction for row i; the row at ui.index is drawn as the current
            // one.
            FocusBox(Modifier.fillMaxWidth(), RoundedCornerShape(0.dp), 1f, onClick = PlayIndexAction(ui, i)) { f ->
                with(ChannelItemContent(i == ui.index, ch, np)) { Content(f) }
            }
        }
    }
}
