/*
 * Checks M3u.parse and M3u.detect. The parse helper writes the text to a temporary file, because
 * parse reads a File. The sample list covers attributes, #EXTVLCOPT headers, headers after a pipe,
 * an entry without a URL and a comma inside the name. Results are grouped by Kind, in items and in
 * cats with counts.
 */
package com.talrenia.app.data

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class M3uTest {
    private fun parse(text: String) = M3u.parse(File.createTempFile("list", ".m3u").apply { writeText(text); deleteOnExit() })

    @Test fun parsesNamesAttributesHeadersKindsAndNumbers() {
        val p = parse("""
            #EXTM3U
            #EXTINF:-1 tvg-id="a.br" tvg-logo="http://x/a.png" group-title="Notícias, Brasil",Canal A
            #EXTVLCOPT:http-user-agent=AgentA
            #EXTVLCOPT:http-referrer=http://ref/
            http://h/live/u/p/1.ts
            #EXTINF:-1 tvg-chno="7" group-title="Notícias, Brasil",Canal B
            http://h/live/u/p/2.m3u8|User-Agent=AgentB&Referer=http://r2/
            #EXTINF:-1,Sem URL
            not a url
            #EXTINF:-1 group-title="Filmes",O Filme, Parte 2
            http://h/movie/u/p/3.mkv?t=1
            #EXTINF:-1 group-title="Drama",Ep 1
            http://h/series/u/p/4.mp4
            #EXTINF:-1,Solto
            http://h/stream5
        """.trimIndent())
        // "Sem URL" is skipped because its next line is not a URL. "Solto" has no group and a
        // plain URL, so it counts as live.
        val live = p.items.getValue(Kind.LIVE)
        assertEquals(listOf("Canal A", "Canal B", "Solto"), live.map { it.name })
        val a = live[0]
        // The #EXTVLCOPT lines give the user agent and referer of the next entry, and the
        // extension comes from the URL's ending.
        assertEquals(listOf("a.br", "http://x/a.png", "AgentA", "http://ref/", "ts"), listOf(a.epgId, a.logo, a.userAgent, a.referer, a.ext))
        val b = live[1]
        // Headers after the pipe are taken out of the URL, and a missing tvg-id becomes an empty
        // string.
        assertEquals(listOf("http://h/live/u/p/2.m3u8", "AgentB", "http://r2/", ""), listOf(b.url, b.userAgent, b.referer, b.epgId))
        // Explicit tvg-chno is kept; the others get their position in the live list.
        assertEquals(listOf(1, 7, 3), live.map { it.num })
        // Name after the last comma outside quotes.
        val vod = p.items.getValue(Kind.VOD).single()
        assertEquals("Parte 2", vod.name)
        // The query string is ignored, so "3.mkv?t=1" gives "mkv".
        assertEquals("mkv", vod.ext)
        val ep = p.items.getValue(Kind.SERIES).single()
        // Items grouped under SERIES carry the kind EPISODE.
        assertEquals(Kind.EPISODE, ep.kind)
        // Categories per kind, in file order, with counts; a missing group is "Sem grupo".
        assertEquals(listOf("Notícias, Brasil" to 2, "Sem grupo" to 1), p.cats.getValue(Kind.LIVE).map { it.name to it.count })
        assertEquals(listOf("Filmes"), p.cats.getValue(Kind.VOD).map { it.name })
        assertEquals(listOf("Drama"), p.cats.getValue(Kind.SERIES).map { it.name })
        // A category id is the kind name, a pipe and the group title.
        assertEquals("LIVE|Notícias, Brasil", a.categoryId)
    }

    @Test fun detectsKindByPathGroupAndExtension() {
        // A "/series/" path wins over a group that names movies.
        assertEquals(Kind.SERIES, M3u.detect("http://h/series/1.mp4", "Filmes"))
        // A group naming a season makes an item a series even on a movie path.
        assertEquals(Kind.SERIES, M3u.detect("http://h/movie/1.mp4", "Temporada 1"))
        assertEquals(Kind.VOD, M3u.detect("http://h/x.mkv?t=1", "Geral"))
        // A group starting with "VOD" makes a .ts stream a movie; without it, as in the next line,
        // it is live.
        assertEquals(Kind.VOD, M3u.detect("http://h/1.ts", "VOD Ação"))
        assertEquals(Kind.LIVE, M3u.detect("http://h/1.ts", "Esportes"))
    }
}
