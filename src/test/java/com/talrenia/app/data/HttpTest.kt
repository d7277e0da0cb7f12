/*
 * Checks Http's file cache and its errors against the stub Provider, which logs every request
 * path. fetchFile takes a URL and a time to live in seconds: a fresh cached copy is reused, and a
 * TTL of 0 forces a download. It also checks concurrent loads of one URL, clearCache, a custom
 * user agent and the IOException raised on bad responses.
 */
package com.talrenia.app.data

import java.io.IOException
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Provider

@RunWith(RobolectricTestRunner::class)
class HttpTest {
    private val provider = Provider()

    @After fun stop() = provider.stop()

    @Test fun cacheReusesFreshCopiesUntilTtlZeroOrCleared() {
        val url = "${provider.url}/get.php?username=demo&password=demo123&type=m3u_plus"
        // Only list downloads are counted, so other requests in the log do not change the totals.
        val calls = { provider.requests.count { it.startsWith("/get.php") } }
        val f = Http.fetchFile(url, 3600)
        assertTrue(f.readText().startsWith("#EXTM3U"))
        Http.fetchFile(url, 3600)
        // The second call within 3600 s is served from the cache.
        assertEquals(1, calls())
        Http.fetchFile(url, 0)
        assertEquals(2, calls())
        val pool = Executors.newFixedThreadPool(4) // the same URL loading twice at once (Home's rows)
        (1..8).map { pool.submit<String> { Http.fetchFile(url, 0).readText() } }.forEach { assertTrue(it.get().startsWith("#EXTM3U")) }
        assertTrue(Http.cacheSize() > 0)
        Http.clearCache()
        assertEquals(0L, Http.cacheSize())
        Http.fetchFile(url, 3600, ua = "Outro/1.0")
        // The provider logs the path followed by the user agent, so the custom agent was sent.
        assertEquals("/get.php Outro/1.0", provider.requests.last())
        // A refused login must raise IOException itself, not a subclass.
        assertSame(IOException::class.java, runCatching { Http.fetchFile("${provider.url}/get.php?username=demo&password=x", 0) }.exceptionOrNull()?.javaClass)
        assertTrue(runCatching { Http.text("${provider.url}/nada") }.exceptionOrNull() is IOException)
    }
}
