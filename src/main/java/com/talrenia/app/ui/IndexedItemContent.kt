/*
 * Draws the card at one index of a home row: a channel card when row.live is set, otherwise a
 * poster card. A channel card shows the program airing now. It uses the cached guide at once and
 * fetches from Repo only when the cache has no current entry. Clicks open the item among
 * row.items, and long presses put it into the shared menuFor state.
 */
package com.talrenia.app.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Repo

import kotlinx.coroutines.CoroutineScope

internal class IndexedItemContent(
    private val items: List<Item>,
    private val row: HomeRow,
    private val wide: Boolean,
    private val ctx: Context,
    private val nav: Nav,
    private val scope: CoroutineScope,
    private val menuFor: MutableState<Item?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        if (row.live) {
            // Keyed by item.key so that a slot reused for another channel recomputes instead of
            // keeping the previous channel's program.
            val now = remember(item.key) { mutableStateOf(Repo.cachedEpg(item)?.firstOrNull { it.isNow() }) }
            LaunchedEffect(item.key) { if (now.value == null) now.value = Repo.nowPlaying(item) }
            val nowTitle = now.value?.title ?: ""
            val nowProgress = now.value?.progress() ?: 0f
            ChannelCard(item, nowTitle, nowProgress, cardW = if (wide) 220.dp else 170.dp,
                onClick = OpenChannelAction(ctx, nav, this@IndexedItemContent.scope, item, row),
                onLong = ChannelMenuAction(item, menuFor),
                label = if (index == 0 && row.title == "Canais recentes") "ÚLTIMO" else ""
            )
        } else {
            PosterCard(item, cardW = if (wide) 150.dp else 118.dp,
                onClick = OpenPosterAction(ctx, nav, this@IndexedItemContent.scope, item, row),
                progress = row.resumes[item.key] ?: 0f,
                subtitle = if (item.kind == Kind.EPISODE) "T${item.season} E${item.episode}" else "",
                onLong = PosterMenuAction(item, menuFor)
            )
        }
    }
}
