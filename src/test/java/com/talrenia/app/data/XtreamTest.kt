/*
 * Checks the Xtream client against the stub Provider, built from the stub's address and
 * credentials. It covers the account call and a refused login, categories, item lists with stream
 * URLs, movie details and series seasons. It also covers the short EPG, broken-stream reports, and
 * the static helpers for ratings, years and b64.
 */
package com.talrenia.app.data

import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Provider

@RunWith(RobolectricTestRunner::class)
class XtreamTest {
    private val provider = Provider()
    private val x = Xtream(provider.url, provider.user, provider.pass)

    @After fun stop() = provider.stop()

    @Test fun loginIsAcceptedOrRefused() {
        val acc = x.account()
        assertEquals(listOf("Active", "2"), listOf(acc.status, acc.maxConnections.toString()))
        // The expiry is in Unix seconds and lies in the future.
        assertTrue(acc.expires > System.currentTimeMillis() / 1000)
        val e = runCatching { Xtream(provider.url, provider.user, "errada").account() }.exceptionOrNull()
        // A wrong password gives an IOException whose message tells the user the login was
        // refused.
        assertTrue(e is IOException && e.message == "Usuário ou senha incorretos")
    }

    @Test fun catalogueSeriesAndGuide() {
        assertEquals(listOf("Notícias", "Esportes", "Variedades", "Adultos +18"), x.categories(Kind.LIVE).map { it.name })
        val news = x.items(Kind.LIVE, "1")
        assertEquals(listOf("Notícias 24h", "Canal Informação"), news.map { it.name })
        // A live item gets an HLS URL with a .ts URL as its alternative.
        assertEquals(listOf("${provider.url}/live/demo/demo123/101.m3u8", "${provider.url}/live/demo/demo123/101.ts", "101.br"),
            listOf(news[0].url, news[0].altUrl, news[0].epgId))
        val movie = x.items(Kind.VOD, null).first { it.id == "202" }
        assertEquals(listOf("mkv", "6.9", "2021", "11"), listOf(movie.ext, movie.rating, movie.year, movie.categoryId))
        assertEquals("Uma equipe entra na selva para salvar reféns.", x.vodDetails("202").plot)

        val s = x.series("301")
        assertEquals(listOf(1, 2), s.seasons.map { it.number })
        val ep = s.seasons[0].episodes
        assertEquals(listOf("Piloto", "A Herança", "O Segredo"), ep.map { it.name })
        // Episodes keep their series id, season number and duration in seconds.
        assertEquals(listOf(Kind.EPISODE, "301", 1, 8L), listOf(ep[0].kind, ep[0].seriesId, ep[0].season, ep[0].durationSecs))

        val now = System.currentTimeMillis() / 1000
        val epg = x.shortEpg("104")
        // Exactly one guide entry is on air at the current time.
        val onAir = epg.single { it.isNow(now) }
        assertTrue(onAir.title in listOf("Futebol ao Vivo", "Mesa Redonda", "Gols da Rodada"))
        assertEquals("${onAir.title} em Esporte Total.", onAir.desc)
        x.reportBroken("105")
        // reportBroken reaches the provider with the stream id.
        assertEquals(listOf("105"), provider.reported)
    }

    @Test fun ratingAndYearRules() {
        // "75" becomes 7.5 and "7,5" gets a dot, while "8" gains ".0"; zero and text that is not a
        // number give an empty string.
        assertEquals(listOf("7.5", "7.5", "8.0", "", ""), listOf("75", "7,5", "8", "0", "nota").map { Xtream.cleanRating(it) })
        // A year is taken from the start of a date or from parentheses; "12019" has too many
        // digits and gives an empty string.
        assertEquals(listOf("1999", "2019", ""), listOf("1999-05-01", "Filme (2019)", "12019").map { Xtream.yearOf(it) })
        assertEquals("abcde", Xtream.b64("abcde"))
    }
}
