/*
 * Implements Engine on Media3 ExoPlayer. Track preferences and buffer sizes are read from Store
 * once, at construction, and a controller-less PlayerView renders the single player and moves into
 * whichever host attach receives. play builds an OkHttp-backed source carrying the user agent and
 * referer, and guesses the stream format from the URL path. Track lists hand out "group:track" ids
 * that override parses back, so an id only holds while currentTracks stays unchanged.
 */
package com.talrenia.app.player

import android.content.Context
import android.net.Uri
import android.widget.FrameLayout

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.talrenia.app.data.Http
import com.talrenia.app.data.Store

class ExoEngine(private val ctx: Context) : Engine {
    override val id = "exo"
    override var listener: ((EngineEvent) -> Unit)? = null

    /**
     * Initial preferences: audio language from Store, Portuguese text, and text disabled when
     * subtitles are off; selectAudio and selectSubtitle later rebuild these through
     * player.trackSelectionParameters.
     */
    private val selector = androidx.media3.exoplayer.trackselection.DefaultTrackSelector(ctx).also { sel ->
        sel.setParameters(
            sel.buildUponParameters()
                .setPreferredAudioLanguage(Store.preferredAudio)
                .setPreferredTextLanguage("pt")
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !Store.subtitlesOn)
        )
    }
    /**
     * Arguments are min buffer, max buffer, buffer before first playback and buffer after a
     * rebuffer; with bigBuffer that is 30 s, 120 s, 1.5 s and 5 s, otherwise 15 s, 50 s, 1.5 s and
     * 3 s.
     */
    val player: ExoPlayer = run {
        val bigBuffer = Store.bigBuffer
        val control = androidx.media3.exoplayer.DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                if (bigBuffer) 30_000 else 15_000,   // min
                if (bigBuffer) 120_000 else 50_000,  // max
                1500, if (bigBuffer) 5000 else 3000
            ).build()
        // Extension decoders are preferred over platform ones, and fallback lets ExoPlayer try
        // another decoder when one fails to initialise.
        val factory = DefaultRenderersFactory(ctx)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            .setEnableDecoderFallback(true)
        ExoPlayer.Builder(ctx, factory).setLoadControl(control).setTrackSelector(selector).build()
    }
    /**
     * The view shows only video: no built-in controls or spinner, the last frame stays on reset,
     * and it never takes focus, so key input reaches other views.
     */
    private val view = PlayerView(ctx).apply {
        useController = false
        setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
        setKeepContentOnPlayerReset(true)
        player = this@ExoEngine.player
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        isFocusable = false
    }

    init {
        // listener is read when each event fires, so it can be assigned after construction; only
        // READY, BUFFERING and ENDED are forwarded, and IDLE is not.
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_READY -> listener?.invoke(EngineEvent.Ready)
                    Player.STATE_BUFFERING -> listener?.invoke(EngineEvent.Buffering)
                    Player.STATE_ENDED -> listener?.invoke(EngineEvent.Ended)
                }
            }
            override fun onPlayerError(error: PlaybackException) {
                // Fell behind the live window: jump back to the default position and prepare again.
                if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    player.seekToDefaultPosition(); player.prepare(); return
                }
                listener?.invoke(EngineEvent.Error(error.errorCodeName))
            }
        })
    }

    /**
     * A view can have only one parent, so it is removed from any previous host before being added,
     * which lets the same engine move between screens.
     */
    override fun attach(host: FrameLayout) {
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        host.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * A blank ua falls back to Http.apiUa, and a Referer header is sent only when one is given;
     * DefaultDataSource routes network URIs to OkHttp and can also read local URIs.
     */
    override fun play(url: String, ua: String, referer: String, startMs: Long) {
        val http = OkHttpDataSource.Factory(Http.client)
            .setUserAgent(ua.ifBlank { Http.apiUa })
            .also { if (referer.isNotBlank()) it.setDefaultRequestProperties(mapOf("Referer" to referer)) }
        val factory = DefaultMediaSourceFactory(DefaultDataSource.Factory(ctx, http))
        // Only the path is checked, so a query string does not hide the suffix:
        // "/live/index.m3u8?t=1" gives path "/live/index.m3u8", which is HLS; an unknown suffix
        // leaves the MIME unset so the factory infers it.
        val path = Uri.parse(url).path ?: ""
        val mime = when {
            path.lowercase().endsWith(".m3u8") || path.lowercase().endsWith(".m3u") -> MimeTypes.APPLICATION_M3U8
            path.lowercase().endsWith(".mpd") -> MimeTypes.APPLICATION_MPD
            path.lowercase().endsWith(".ism") || path.lowercase().endsWith("/manifest") -> MimeTypes.APPLICATION_SS
            else -> null
        }
        val mediaItem = MediaItem.Builder().setUri(url).also { b ->
            if (mime != null) b.setMimeType(mime)
        }.build()
        player.setMediaSource(factory.createMediaSource(mediaItem))
        player.prepare()
        // A startMs of zero or less keeps the default start position.
        if (startMs > 0) player.seekTo(startMs)
        player.playWhenReady = true
    }

    override fun pause() { player.pause() }
    override fun resume() { player.play() }
    override fun isPlaying() = player.isPlaying
    override fun position() = player.currentPosition.coerceAtLeast(0)
    /**
     * C.TIME_UNSET, the value while the length is unknown, becomes 0, so callers never see a
     * negative duration.
     */
    override fun duration() = player.duration.takeIf { it != C.TIME_UNSET }?.coerceAtLeast(0) ?: 0L
    override fun seekTo(ms: Long) { player.seekTo(ms.coerceAtLeast(0)) }

    /**
     * Each id is "group index:track index" into currentTracks.groups; unsupported tracks are
     * skipped but the indices stay real.
     */
    private fun tracksOf(type: Int): List<TrackOpt> = buildList {
        player.currentTracks.groups.forEachIndexed { gi, group ->
            if (group.type != type) return@forEachIndexed
            for (ti in 0 until group.length) {
                if (!group.isTrackSupported(ti)) continue
                val f = group.getTrackFormat(ti)
                // Label order is the format label, then the pt-BR language name; for example,
                // untagged English 6-channel "audio/eac3" gives "Inglês · 5.1 · EAC3".
                val label = f.label?.takeIf { it.isNotBlank() }
                    ?: langName(f.language).takeIf { it.isNotBlank() }
                // Six or more channels show as "5.1", two as "Estéreo", and any other count, mono
                // included, as "N canais".
                val chan = if (type == C.TRACK_TYPE_AUDIO && f.channelCount > 0) {
                    when { f.channelCount >= 6 -> "5.1"; f.channelCount == 2 -> "Estéreo"; else -> "${f.channelCount} canais" }
                } else null
                val codec = f.sampleMimeType?.substringAfter('/')?.uppercase()
                    ?.takeIf { type == C.TRACK_TYPE_AUDIO }
                val sub = listOfNotNull(label, chan, codec).joinToString(" · ")
                // When nothing describes the track, it is named by its position in this list,
                // counting from 1.
                add(TrackOpt("$gi:$ti", sub.ifBlank { "Faixa ${size + 1}" }, group.isTrackSelected(ti)))
            }
        }
    }
    override fun audioTracks() = tracksOf(C.TRACK_TYPE_AUDIO)
    override fun subtitleTracks() = tracksOf(C.TRACK_TYPE_TEXT)

    private fun override(id: String, type: Int) {
        // An id without a colon or with non-numeric parts throws here; an out-of-range group index
        // returns without changing anything.
        val (gi, ti) = id.split(':').map { it.toInt() }
        val group = player.currentTracks.groups.getOrNull(gi) ?: return
        // The track type is re-enabled, because subtitles may have been disabled by Store or by
        // selectSubtitle(null), and the override replaces any earlier one for that type.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(type, false)
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, ti)).build()
    }
    override fun selectAudio(id: String) = override(id, C.TRACK_TYPE_AUDIO)
    override fun selectSubtitle(id: String?) {
        // null turns text rendering off entirely rather than choosing a track.
        if (id == null) {
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
        } else override(id, C.TRACK_TYPE_TEXT)
    }

    override fun setAspect(mode: Int) {
        // Any mode other than 1 or 2 falls back to FIT.
        view.resizeMode = when (mode) { 1 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            2 -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT }
    }
    override fun setSpeed(speed: Float) { player.setPlaybackSpeed(speed) }

    /**
     * With height 1080 and "video/avc" this returns "1080p · AVC"; missing parts are dropped, and
     * there is no video format before one is known.
     */
    override fun videoInfo(): String {
        val f = player.videoFormat ?: return ""
        val h = if (f.height > 0) "${f.height}p" else ""
        val c = f.sampleMimeType?.substringAfter('/')?.uppercase().orEmpty()
        return listOf(h, c).filter { it.isNotBlank() }.joinToString(" · ")
    }

    /**
     * The listener is cleared first so release fires no callbacks; the engine cannot be used
     * afterwards.
     */
    override fun release() { listener = null; player.release(); (view.parent as? android.view.ViewGroup)?.removeView(view) }
}
