package com.talrenia.app.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Store

/**
 * Controla a reprodução com recuperação automática:
 *  1) tenta o melhor formato pro item / último que funcionou para este canal
 *  2) se não passar do buffer inicial a tempo (watchdog), cai pro próximo formato
 *  3) ao vivo, reconecta se o sinal cair depois de pronto
 * Memoriza o que funcionou por canal (Store.learn).
 */
class PlayController(private val ctx: Context, private val host: FrameLayout) {

    var engine: Engine? = null
        private set
    var item: Item? = null
        private set

    // estado observado pela UI
    var status by mutableStateOf("")
    var failed by mutableStateOf(false)
    var buffering by mutableStateOf(true)
    var ready by mutableStateOf(false)   // vídeo está de fato rodando
    var ended by mutableStateOf(false)
    var engineName by mutableStateOf("")
    var revision by mutableLongStateOf(0L) // bump pra forçar recomposição quando algo muda

    data class Attempt(val engine: String, val url: String, val fmt: String)

    private var attempts: List<Attempt> = emptyList()
    private var idx = 0
    private var everReady = false       // já passou do buffering inicial?
    private var reconnects = 0
    private var startMs = 0L

    private val h = Handler(Looper.getMainLooper())
    private val watchdog = Runnable {
        // não saiu do buffering a tempo: tenta o próximo
        onFail("Tempo esgotado")
    }

    /** monta a lista de tentativas (engine × formato) */
    private fun attemptsFor(item: Item, engine: String = Store.engine): List<Attempt> {
        val eng = when (engine) {
            "exo" -> listOf("exo")
            "vlc" -> listOf("vlc")
            else  -> listOf("exo", "vlc")
        }
        // formatos do item: live com altUrl tem dois formatos (m3u8/ts);
        // o resto usa a url e a extensão do item.
        val pairs = mutableListOf<Pair<String, String>>() // url, fmt
        if (item.kind == Kind.LIVE && item.altUrl.isNotBlank()) {
            val hls = item.url to "m3u8"
            val ts = item.altUrl to "ts"
            if (Store.liveFormat == "ts") { pairs += ts; pairs += hls } else { pairs += hls; pairs += ts }
        } else pairs += item.url to item.ext

        val all = mutableListOf<Attempt>()
        // VLC tries the TS stream before HLS. The stable sort keeps the order within each group.
        // ExoPlayer keeps the order set by Store.liveFormat.
        for (e in eng) for ((u, f) in if (e == "vlc") pairs.sortedBy { if (it.second == "ts") 0 else 1 } else pairs)
            all += Attempt(e, u, f)

        // memória do canal primeiro
        val mem = Store.learned(item.key)
        if (mem.isNotBlank()) {
            val (me, mf) = mem.split('|').let { it[0] to (if (it.size > 1) it[1] else "") }
            // This sort is stable, so only the learned engine and format combination moves to the
            // front and the rest keep their order. A memory without '|' gives an empty format,
            // which matches only attempts whose fmt is empty.
            all.sortWith(compareBy { if (it.engine == me && it.fmt == mf) 0 else 1 })
        }
        // Identical engine, url and format triples collapse to their first occurrence, so the
        // learned order survives.
        return all.distinct()
    }

    fun open(it: Item, startAt: Long = 0L) {
        this.item = it
        this.startMs = startAt
        this.attempts = attemptsFor(it)
        this.idx = 0
        this.everReady = false
        this.reconnects = 0
        this.failed = false
        this.ended = false
        status = "Conectando..."
        start()
    }

    private fun ensureEngine(eng: String): Engine {
        val cur = engine
        if (cur != null && cur.id == eng) return cur
        cur?.release()
        host.removeAllViews()
        val e: Engine = if (eng == "vlc") VlcEngine(ctx) else ExoEngine(ctx)
        e.attach(host)
        e.setAspect(Store.aspect)
        // Events are handled on the main looper, the same thread as the watchdog and all state
        // writes.
        e.listener = { ev -> h.post { onEvent(ev) } }
        engine = e; engineName = if (eng == "vlc") "VLC" else "ExoPlayer"
        return e
    }

    private fun start() {
        val it = item ?: return
        // An empty attempt list, or one that is used up, ends in giveUp instead of playing.
        val a = attempts.getOrNull(idx) ?: return giveUp()
        ready = false; buffering = true
        val e = ensureEngine(a.engine)
        // Live always starts at the edge, and only VOD honours startMs.
        e.play(a.url, it.userAgent, it.referer, if (it.kind == Kind.LIVE) 0L else startMs)
        // Clearing the old timer first keeps exactly one watchdog pending per attempt.
        h.removeCallbacks(watchdog)
        // VOD tem mais folga; ao vivo apressa a falha pra trocar de formato
        h.postDelayed(watchdog, if (it.kind == Kind.LIVE) 15_000L else 25_000L)
    }

    private fun onEvent(ev: EngineEvent) {
        when (ev) {
            EngineEvent.Buffering -> {
                buffering = true
                if (everReady) status = "Carregando..."
            }
            EngineEvent.Ready -> {
                h.removeCallbacks(watchdog)
                buffering = false; ready = true; status = ""
                // Each successful Ready refills the reconnect budget, so only consecutive drops
                // count toward the limit.
                reconnects = 0
                // Learning and the recent-live push happen once per attempt, not on every
                // rebuffer.
                if (!everReady) {
                    everReady = true
                    // aprende o que funcionou pra este canal
                    val tried = attempts.getOrNull(idx)
                    item?.let { itx -> tried?.let { Store.learn(itx.key, "${it.engine}|${it.fmt}") } }
                    item?.takeIf { it.kind == Kind.LIVE }?.let { Store.pushRecentLive(it) }
                }
                revision++
            }
            EngineEvent.Ended -> {
                val it = item
                if (it?.kind == Kind.LIVE) onFail("Fim da transmissão") // ao vivo reconecta
                else { ended = true; revision++ }
            }
            is EngineEvent.Error -> onFail(ev.message)
        }
    }

    private fun onFail(why: String) {
        h.removeCallbacks(watchdog)
        val it = item ?: return
        // ao vivo já tocando: reconecta (até 3x) no mesmo formato
        if (everReady && it.kind == Kind.LIVE && reconnects < 3) {
            reconnects++
            status = "Sinal caiu. Reconectando ($reconnects de 3)..."
            // The backoff grows linearly: 1.5s, then 3s, then 4.5s.
            h.postDelayed({ start() }, 1500L * reconnects)
            return
        }
        // VOD tocando e caiu no meio: retoma do ponto (até 2x) antes de trocar de engine/formato
        if (everReady && it.kind != Kind.LIVE && reconnects < 2) {
            reconnects++
            startMs = engine?.position() ?: startMs
            status = "Reconectando..."
            h.postDelayed({ start() }, 1500)
            return
        }
        // próximo formato/engine
        idx++
        val next = attempts.getOrNull(idx)
        if (next == null) return giveUp()
        // a nova tentativa recomeça do buffering inicial
        everReady = false
        status = when {
            // idx was just incremented, so idx - 1 is always a valid index here.
            next.engine == "vlc" && attempts[idx - 1].engine != "vlc" -> "Tentando com o motor VLC..."
            next.fmt == "ts" -> "Tentando no formato TS..."
            next.fmt == "m3u8" -> "Tentando no formato HLS..."
            else -> "Tentando de novo..."
        }
        start()
    }

    private fun giveUp() {
        h.removeCallbacks(watchdog)
        buffering = false; failed = true
        status = "Não foi possível abrir. O canal pode estar fora do ar."
    }

    fun retry() { item?.let { open(it, startMs) } }

    /** alterna o motor agora e retoma de onde parou */
    fun switchEngine() {
        val it = item ?: return
        val now = (engine?.id ?: "exo")
        val pos = if (it.kind != Kind.LIVE) engine?.position() ?: 0L else 0L
        val newEng = if (now == "exo") "vlc" else "exo"
        val list = attemptsFor(it, "auto").sortedWith(compareBy { if (it.engine == newEng) 0 else 1 })
        // The rebuilt list puts every attempt for the other engine first while keeping the learned
        // order within each group.
        attempts = list; idx = 0; everReady = false; failed = false; startMs = pos
        status = "Trocando para ${if (newEng == "vlc") "VLC" else "ExoPlayer"}..."
        start()
    }

    fun release() {
        // This also cancels the watchdog and any delayed reconnect start().
        h.removeCallbacksAndMessages(null)
        engine?.release(); engine = null
    }
}
