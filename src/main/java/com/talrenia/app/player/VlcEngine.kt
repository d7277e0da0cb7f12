/*
 * Wraps a libVLC MediaPlayer behind the Engine interface. play builds a Media with HTTP headers
 * and a start offset, hands it to the player and starts it, while player events come back to the
 * caller as EngineEvent values through listener. attach can move the video layout between hosts,
 * but the player's views are bound only once, tracked by attached. Track, scale, speed and
 * position calls go straight to the player. release must come last because it frees the native
 * player and library that every other method uses.
 */
package com.talrenia.app.player

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import com.talrenia.app.data.Http
import com.talrenia.app.data.Store
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/* Engine libVLC com decodificação por hardware.
   Buffer respeita a opção "Buffer grande" do app e usa filtros de skip de deblock. */
class VlcEngine(ctx: Context) : Engine {
    override val id = "vlc"
    override var listener: ((EngineEvent) -> Unit)? = null
    // Cache de rede maior quando a opção "Buffer grande" está ativa.
    private val cache = if (Store.bigBuffer) 5000 else 2000
    private val lib = LibVLC(ctx, arrayListOf(
        "--network-caching=$cache", "--http-reconnect",
        "--avcodec-skiploopfilter=1",   // pula o loop filter de deblocking
        "--no-drop-late-frames", "--no-skip-frames"
    ))
    private val mp = MediaPlayer(lib)
    private val layout = VLCVideoLayout(ctx)
    private var attached = false

    init {
        mp.setEventListener { e ->
            when (e.type) {
                // A buffering value of 42.5 reports Buffering, and reaching 100 reports Ready, the
                // same event Playing sends.
                MediaPlayer.Event.Buffering -> listener?.invoke(
                    if (e.buffering < 100f) EngineEvent.Buffering else EngineEvent.Ready)
                MediaPlayer.Event.Playing -> listener?.invoke(EngineEvent.Ready)
                MediaPlayer.Event.EndReached -> listener?.invoke(EngineEvent.Ended)
                MediaPlayer.Event.EncounteredError -> listener?.invoke(EngineEvent.Error("VLC_ERROR"))
            }
        }
    }

    override fun attach(host: FrameLayout) {
        (layout.parent as? ViewGroup)?.removeView(layout)
        host.addView(layout, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // The layout is re-parented on every call, but attachViews runs only on the first one, so
        // a second host reuses the existing binding.
        if (!attached) { mp.attachViews(layout, null, true, false); attached = true }
    }

    override fun play(url: String, ua: String, referer: String, startMs: Long) {
        val media = Media(lib, Uri.parse(url)).apply {
            setHWDecoderEnabled(true, false)
            // A blank user agent falls back to Http.apiUa.
            addOption(":http-user-agent=${ua.ifBlank { Http.apiUa }}")
            if (referer.isNotBlank()) addOption(":http-referrer=$referer")
            // The start time is given in whole seconds, so 90500 ms becomes 90 and the remainder
            // is dropped. A value of zero or below adds no option.
            if (startMs > 0) addOption(":start-time=${startMs / 1000}")
        }
        mp.media = media
        // Drops this method's reference once the player has been given the media.
        media.release()
        mp.play()
    }

    override fun pause() { mp.pause() }
    override fun resume() { mp.play() }
    override fun isPlaying() = mp.isPlaying
    /**
     * Negative time or length values are reported as 0.
     */
    override fun position() = mp.time.coerceAtLeast(0)
    override fun duration() = mp.length.coerceAtLeast(0)
    override fun seekTo(ms: Long) { mp.time = ms.coerceAtLeast(0) }

    override fun audioTracks(): List<TrackOpt> {
        val cur = mp.audioTrack
        // Tracks with negative ids are skipped. Unnamed tracks are labelled by id, for example
        // "Faixa 2".
        return (mp.audioTracks ?: emptyArray()).filter { it.id >= 0 }.map {
            TrackOpt(it.id.toString(), it.name ?: "Faixa ${it.id}", it.id == cur)
        }
    }

    override fun subtitleTracks(): List<TrackOpt> {
        val cur = mp.spuTrack
        return (mp.spuTracks ?: emptyArray()).filter { it.id >= 0 }.map {
            TrackOpt(it.id.toString(), it.name ?: "Legenda ${it.id}", it.id == cur)
        }
    }

    /**
     * An id that is not numeric is ignored and leaves the current track as it is.
     */
    override fun selectAudio(id: String) { id.toIntOrNull()?.let { mp.setAudioTrack(it) } }
    /**
     * A null or non-numeric id passes -1, which turns subtitles off.
     */
    override fun selectSubtitle(id: String?) { mp.setSpuTrack(id?.toIntOrNull() ?: -1) }

    override fun setAspect(mode: Int) {
        // Mode 0 and any value not listed fall back to best fit.
        mp.videoScale = when (mode) {
            1 -> MediaPlayer.ScaleType.SURFACE_FILL
            2 -> MediaPlayer.ScaleType.SURFACE_FIT_SCREEN
            else -> MediaPlayer.ScaleType.SURFACE_BEST_FIT
        }
    }

    override fun setSpeed(speed: Float) { mp.rate = speed }

    override fun videoInfo(): String {
        val v = mp.currentVideoTrack ?: return ""
        // A 1080-line track gives "1080p · VLC". An unknown height gives "VLC", and no video track
        // gives an empty string.
        return if (v.height > 0) "${v.height}p · VLC" else "VLC"
    }

    // Desliga os próprios callbacks antes de destruir o handle nativo e protege
    // cada etapa do libVLC, para que uma falha não interrompa a liberação.
    override fun release() {
        listener = null
        runCatching { mp.setEventListener(null) }
        runCatching { mp.stop() }
        // Views are detached only if attach actually bound them.
        runCatching { if (attached) mp.detachViews() }
        runCatching { mp.release() }
        // The library is freed after the player created from it.
        runCatching { lib.release() }
        (layout.parent as? ViewGroup)?.removeView(layout)
    }
}
