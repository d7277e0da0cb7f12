/*
 * Defines the contract every playback backend meets: attach it to a host layout, start a URL with
 * user agent, referer and start offset, then control and query it, with state changes sent through
 * listener until release.
 */
package com.talrenia.app.player

import android.widget.FrameLayout

/** Abstração do motor de reprodução. */
interface Engine {
    val id: String
    var listener: ((EngineEvent) -> Unit)?
    fun attach(host: FrameLayout)
    fun play(url: String, ua: String, referer: String, startMs: Long)
    fun pause()
    fun resume()
    fun isPlaying(): Boolean
    fun position(): Long
    fun duration(): Long
    fun seekTo(ms: Long)
    fun audioTracks(): List<TrackOpt>
    fun subtitleTracks(): List<TrackOpt>
    fun selectAudio(id: String)
    fun selectSubtitle(id: String?)
    fun setAspect(mode: Int)             // 0 FIT, 1 FILL, 2 ZOOM
    fun setSpeed(speed: Float)
    fun videoInfo(): String              // "1080p · H264"
    fun release()
}
