/*
 * Checks Store: profiles, and the per-item lists kept for the current profile. Profiles get an id
 * when saved, replace an entry with the same id, and handing over the current profile on removal.
 * Favourites, recent live channels and resume history each keep one entry per item key. Hidden
 * categories and bad channels are stored per profile, so switching with setCurrent changes what
 * they return.
 */
package com.talrenia.app.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private fun ch(id: String) = Item(id, "Canal $id", Kind.LIVE)

    @Test fun profilesGetIdsReplaceInPlaceAndRemovalMovesCurrent() {
        // A blank id is replaced by a generated one, eight characters long as checked below.
        val a = Store.saveProfile(Profile("", "A", "xtream", "http://a"))
        val b = Store.saveProfile(Profile("", "B", "m3u", m3u = "http://b/list.m3u"))
        assertEquals(8, a.id.length)
        assertEquals(a, Store.current())
        // Saving with an existing id replaces that profile in place, so the order stays A2, B.
        Store.saveProfile(a.copy(name = "A2"))
        assertEquals(listOf("A2", "B"), Store.profiles().map { it.name })
        Store.setCurrent(a.id)
        Store.removeProfile(a.id)
        // Removing the current profile makes the remaining one current; removing the last leaves
        // none.
        assertEquals(b.id, Store.currentId())
        Store.removeProfile(b.id)
        assertNull(Store.current())
    }

    @Test fun favouritesRecentsAndHistoryKeepOneEntryPerItem() {
        Store.saveProfile(Profile("p1", "P", "xtream"))
        val movie = Item("9", "Filme", Kind.VOD)
        assertTrue(Store.toggleFav(ch("1")))
        assertTrue(Store.toggleFav(movie))
        // The newest favourite comes first.
        assertEquals(listOf("VOD:9", "LIVE:1"), Store.favorites().map { it.key })
        // A second toggle removes the item and returns false.
        assertFalse(Store.toggleFav(ch("1")))
        assertFalse(Store.isFav(ch("1")))

        (1..32).forEach { Store.pushRecentLive(ch("$it")) }
        // After 32 pushes only 30 are kept. Pushing "5" again moves it to the front with no
        // duplicate, giving 5, 32, 31.
        Store.pushRecentLive(ch("5"))
        val recent = Store.recentLive()
        assertEquals(30, recent.size)
        assertEquals(listOf("5", "32", "31"), recent.take(3).map { it.id })
        assertEquals(1, recent.count { it.id == "5" })

        Store.saveResume(ch("1"), 10, 20)
        Store.saveResume(movie, 1000, 100_000)
        Store.saveResume(movie, 95_000, 100_000)
        // The live channel's resume is not listed, and two saves of the movie give one entry.
        assertEquals(listOf(movie.key), Store.history().map { it.item.key })
        // 95 000 of 100 000 ms is near enough to the end to count as finished.
        assertTrue(Store.resumeOf(movie)!!.finished)
        Store.clearHistory()
        assertTrue(Store.history().isEmpty() && Store.recentLive().isEmpty())
    }

    @Test fun hiddenCategoriesAndBadChannelsArePerProfile() {
        val a = Store.saveProfile(Profile("a", "A", "xtream"))
        val b = Store.saveProfile(Profile("b", "B", "xtream"))
        Store.setCurrent(a.id)
        Store.hideCat("LIVE:3")
        Store.markBad(ch("4"))
        assertEquals(setOf("LIVE:3"), Store.hiddenCats())
        assertEquals(setOf("LIVE:4"), Store.badChannels())
        Store.setCurrent(b.id)
        // Profile B sees none of A's hidden categories or bad channels.
        assertTrue(Store.hiddenCats().isEmpty() && Store.badChannels().isEmpty())
        Store.setCurrent(a.id)
        Store.unhideAllCats(); Store.clearBad()
        assertTrue(Store.hiddenCats().isEmpty() && Store.badChannels().isEmpty())
    }
}
