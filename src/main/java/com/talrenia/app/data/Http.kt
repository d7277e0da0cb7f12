package com.talrenia.app.data

import android.content.Context
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/** Cliente HTTP único do app (API, listas, imagens e players) com cache de arquivos. */
object Http {
    private lateinit var dir: File

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /** User-Agent das chamadas de API; Repo.use e o login trocam conforme a lista. */
    @Volatile
    var apiUa: String = "TalreNia/1.0 (Linux; Android) ExoPlayerLib VLC/3.0"

    /** User-Agents de players tentados depois de apiUa quando a provedora recusa. */
    val UA_LIST = listOf(
        "VLC/3.0.20 LibVLC/3.0.20",
        "okhttp/4.12.0",
        "Dalvik/2.1.0 (Linux; U; Android 11)",
        "IPTVSmartersPlayer",
    )

    fun init(ctx: Context) {
        dir = File(ctx.cacheDir, "http").apply { mkdirs() }
    }

    private fun get(url: String, timeout: Long, ua: String) = client.newBuilder()
        .callTimeout(timeout, TimeUnit.SECONDS).build()
        .newCall(Request.Builder().url(url).header("User-Agent", ua).build()).execute()

    /** Corpo da resposta como texto; status HTTP de erro vira IOException. */
    fun text(url: String, timeout: Long = 30, ua: String = apiUa): String =
        get(url, timeout, ua).use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            r.body?.string() ?: ""
        }

    /** Baixa para o cache; uma cópia com menos de ttl segundos é reaproveitada (ttl 0 sempre baixa). */
    fun fetchFile(url: String, ttl: Long, ua: String = apiUa): File {
        val name = MessageDigest.getInstance("SHA-1").digest(url.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val f = File(dir, name)
        if (ttl > 0 && f.exists() && System.currentTimeMillis() - f.lastModified() < ttl * 1000) return f
        val tmp = get(url, 120, ua).use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            // one temporary file per call: the same URL may load twice at once
            File.createTempFile(name, ".tmp", dir).also { t -> t.outputStream().use { out -> r.body?.byteStream()?.copyTo(out) } }
        }
        if (!tmp.renameTo(f)) { tmp.copyTo(f, true); tmp.delete() }
        return f
    }

    fun cacheSize(): Long = dir.listFiles()?.sumOf { it.length() } ?: 0L

    fun clearCache() { dir.listFiles()?.forEach { it.delete() } }
}
