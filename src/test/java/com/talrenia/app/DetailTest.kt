package com.talrenia.app

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import com.talrenia.app.data.Store
import com.talrenia.app.player.PlayQueue
import com.talrenia.app.player.PlayerActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The movie page and the show page, opened from their catalogue grids. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class DetailTest {
    // Effects resume on the main thread, as on the device: with the rule's default (unconfined)
    // dispatcher the show page's load resumed on the loader's thread, and at times the page never
    // redrew with its episodes.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())
    @get:Rule val provider = ProviderRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test fun moviePlaysResumesCopiesAndIsFavourited() {
        rule.login(provider)
        rule.tap("Filmes")
        rule.tap("★ 8.4") // Coração Valente's poster
        rule.find("Um escocês lidera a revolta contra o rei.") // plot from get_vod_info
        rule.find("Você também pode gostar"); rule.find("O Último Trem") // same category
        rule.tap("▶ Reproducir")
        assertEquals(PlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(listOf("Coração Valente") to 0L, PlayQueue.items.map { it.name } to PlayQueue.startMs)
        rule.runOnUiThread { Store.saveResume(PlayQueue.items[0], 60_000, 120_000) }
        rule.tap("↻ Reanudar")
        assertEquals(60_000L, PlayQueue.startMs)
        rule.tap("Copiar URL")
        assertEquals("${provider.url}/movie/demo/demo123/201.mp4", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // the heart stands right of "Copiar URL" (10 dp gap, 46 dp wide)
        rule.find("Copiar URL").performTouchInput { click(Offset(width + 33.dp.toPx(), centerY)) }
        rule.waitForIdle()
        pressBack()
        rule.tap("Favoritos")
        rule.onNodeWithText("Filmes").performClick()
        rule.find("Coração Valente")
    }

    @Test fun showListsSeasonsAndQueuesTheSeries() {
        PlayQueue.items = emptyList()
        rule.login(provider)
        rule.tap("Séries")
        rule.tap("★ 8.0") // Família Moreira's poster
        rule.find("Três gerações sob o mesmo teto.")
        rule.find("3. O Segredo", true)
        rule.tap("Temporada 2")
        rule.gone("3. O Segredo", true)
        rule.tap("2. Final", true)
        rule.waitUntil(10_000) { PlayQueue.items.isNotEmpty() }
        assertEquals(listOf("Piloto", "A Herança", "O Segredo", "Recomeço", "Final"), PlayQueue.items.map { it.name })
        assertEquals(4, PlayQueue.index)
    }
}
