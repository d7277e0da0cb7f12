/*
 * Drives PlayerActivity on Robolectric against the provider: a live channel learning its working
 * engine and format, the fallback attempts for a dead channel, engine switching, movie resume and
 * saving the position on close, and auto-next between episodes. Each test saves an Xtream list,
 * sets the engine to exo, queues items through PlayQueue and opens the activity the app started.
 */
package com.talrenia.app

import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import com.talrenia.app.player.PlayController
import com.talrenia.app.player.PlayQueue
import com.talrenia.app.player.PlayerActivity
import com.talrenia.app.ui.playEpisode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val rule = appRule()
    @get:Rule val provider = ProviderRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before fun list() { saveList(provider); rule.waitForIdle(); Store.engine = "exo" }

    private fun items(kind: Kind, cat: String) = runBlocking { Repo.items(kind, cat) }

    /** The player the app last started. */
    private fun player() = openStarted() as PlayerActivity
    /**
     * PlayQueue.open only asks for the activity; player() then launches it from the recorded
     * intent.
     */
    private fun open(list: List<Item>, idx: Int, startMs: Long = 0L): PlayController {
        PlayQueue.open(app, list, idx, startMs)
        return player().ui.controller
    }

    private fun until(cond: () -> Boolean) {
        var t = 0
        // Advances the fake clock 500 ms at a time and fails after 80 steps, 40 s of player time.
        while (!cond()) { check(t < 40_000) { "timed out" }; rule.advance(500); t += 500 }
    }

    @Test fun liveChannelPlaysIsLearnedAndListSwitches() {
        val chans = items(Kind.LIVE, "1")
        val c = open(chans, 0)
        until { c.ready }
        // The learned value for the channel joins engine and format, here exo with an m3u8 stream.
        assertEquals("exo|m3u8", Store.learned(chans[0].key))
        assertEquals(chans[0].key, Store.recentLive().first().key)
        rule.tap(chans[1].name)
        until { c.item == chans[1] && c.ready }
        assertEquals(chans[1].key, Store.recentLive().first().key)
    }

    @Test fun brokenStreamTriesEachAttemptThenGivesUp() {
        Store.engine = "auto"
        val c = open(items(Kind.LIVE, "2").filter { it.name == "Canal Fora do Ar" }, 0)
        for (s in listOf("Tentando no formato TS...", "Tentando com o motor VLC...", "Tentando no formato HLS..."))
            // Each status must be seen in this order, since until waits for one before checking
            // the next.
            until { c.status == s }
        until { c.failed }
        rule.find("Não foi possível abrir. O canal pode estar fora do ar.")
        rule.tap("Tentar de novo")
        assertFalse(c.failed)
    }

    @Test fun switchingEngineMovesToTheOtherOneEvenWhenOneIsChosen() {
        val c = open(items(Kind.LIVE, "2").filter { it.name == "Canal Fora do Ar" }, 0)
        until { c.failed }
        rule.tap("Trocar motor")
        // The engine was exo from list(), so switching moves to vlc.
        assertEquals("vlc", c.engine!!.id)
    }

    @Test fun movieResumesFromStartAndSavesOnClose() {
        val movie = items(Kind.VOD, "12").first { it.name == "Coração Valente" }
        PlayQueue.open(app, listOf(movie), 0, 10_000)
        val s = ActivityScenario.launch<PlayerActivity>(shadowOf(app).nextStartedActivity)
        lateinit var c: PlayController; s.onActivity { c = it.ui.controller }
        until { c.ready }
        // Playback started at 10 000 ms, so the position lies within the first second after it.
        assertTrue(c.engine!!.position() in 10_000..11_000)
        rule.advance(2000)
        s.close()
        val r = Store.resumeOf(movie)!!
        // After about 2 s more the saved position is past 11.5 s, and the clip's duration is about
        // 30 s.
        assertTrue(r.pos in 11_500..14_000 && r.dur in 29_000..31_000)
    }

    @Test fun episodeEndOpensNextOnlyWithAutoNext() {
        val eps = runBlocking { Repo.series(Item("301", "", Kind.SERIES)) }.seasons.flatMap { it.episodes }
        for (next in listOf(false, true)) {
            Store.autoNext = next
            runBlocking { playEpisode(app, eps[0], 0) }
            val c = player().ui.controller
            // Either the episode ended or the controller moved on to the next one.
            until { c.ended || c.item != eps[0] }
            rule.advance(1000)
            assertEquals(if (next) eps[1] else eps[0], c.item)
        }
        // The first episode is marked finished after it was played to its end.
        assertTrue(Store.resumeOf(eps[0])!!.finished)
    }
}
