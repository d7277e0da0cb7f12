/*
 * Holds the player's screen state next to its PlayController. Index, pause flag, speed and aspect
 * are Compose state, so PlayerScreen redraws when they change. Each action updates that state and
 * forwards the matching command to the current engine, skipping the engine call when none is
 * loaded. items and the starting index are taken from PlayQueue when the object is created.
 */
package com.talrenia.app.player

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Store

/** Estado do player: o controlador e a fila recebida de PlayQueue. */
class PlayerUiState(ctx: Context, val host: FrameLayout) {
    val controller = PlayController(ctx, host)
    val items = PlayQueue.items
    /**
     * playIndex keeps this in step with PlayQueue.index.
     */
    var index by mutableIntStateOf(PlayQueue.index)
        private set
    var paused by mutableStateOf(false)
    var speed by mutableStateOf(1f)
    var aspect by mutableIntStateOf(Store.aspect)

    val item get() = items.getOrNull(index)
    val live get() = item?.kind == Kind.LIVE

    fun start() { item?.let { paused = false; controller.open(it, PlayQueue.startMs) } }

    /** Guarda a posição de filmes e episódios (ao vivo não guarda). */
    fun saveResume() {
        val it = controller.item ?: return
        val e = controller.engine ?: return
        // A duration of zero, as with live or not-yet-known streams, saves nothing.
        if (e.duration() > 0) Store.saveResume(it, e.position(), e.duration())
    }

    fun playIndex(i: Int) {
        val next = items.getOrNull(i) ?: return
        saveResume()
        index = i; PlayQueue.index = i
        // Como em playEpisode: retoma do ponto salvo, salvo se já terminou.
        val r = Store.resumeOf(next)
        paused = false
        // If the item was never saved or was already finished, playback starts at 0.
        controller.open(next, if (r == null || r.finished) 0L else r.pos)
    }

    fun togglePause() {
        val e = controller.engine ?: return
        if (paused) e.resume() else e.pause()
        paused = !paused
    }

    fun seekBy(ms: Long) { controller.engine?.let { it.seekTo(it.position() + ms) } }

    fun cycleSpeed() {
        val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
        // An unlisted current speed gives indexOf -1, so the cycle restarts at 0.5.
        speed = speeds[(speeds.indexOf(speed) + 1) % speeds.size]
        controller.engine?.setSpeed(speed)
    }

    fun cycleAspect() {
        aspect = (aspect + 1) % ASPECTS.size
        Store.aspect = aspect
        controller.engine?.setAspect(aspect)
    }

    fun release() { controller.release() }
}
