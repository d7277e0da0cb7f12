/*
 * Checks the programme guide: with an Xtream list it shows the block on air in the current half
 * hour, and tapping that block starts the player on its channel; with an M3U list it shows its
 * unavailable message.
 */
package com.talrenia.app

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.talrenia.app.player.PlayQueue
import com.talrenia.app.player.PlayerActivity
import com.talrenia.app.ui.hhmm
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GuideTest {
    @get:Rule val rule = appRule()
    @get:Rule val provider = ProviderRule()

    @Config(qualifiers = "w1280dp-h720dp-land")
    @Test fun showsTheCurrentProgrammeAndOpensItsChannel() {
        rule.login(provider)
        rule.tap("Guia")
        // Current time in epoch seconds floored to a 1800 s boundary, the start of the slot now on
        // air; e.g. 3700 gives 3700/1800*1800 = 3600.
        val half = System.currentTimeMillis() / 1000 / 1800 * 1800
        val block = hasText(onAir("Entrevista", "Boletim", "Debate")) and hasText("${hhmm(half)} - ${hhmm(half + 1800)}")
        // The guide loads asynchronously, so this polls for up to 10 s before clicking.
        rule.waitUntil(10_000) { rule.onAllNodes(block).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(block).performClick()
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started?.component?.className)
        assertEquals("Canal Informação", PlayQueue.items[PlayQueue.index].name)
    }

    @Test fun m3uListHasNoGuide() {
        saveList(provider, m3u = "${provider.url}/list.m3u")
        rule.tap("Guia")
        rule.find("Guia indisponível")
    }
}
