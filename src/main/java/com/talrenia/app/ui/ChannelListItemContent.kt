/*
 * Renders one channel-list row for the item at a given index: its number, logo, name, the current
 * program's title with a progress bar, and a favorite heart. The class holds the item list and
 * three callbacks, and a lazy list calls invoke with its item scope and index. A per-channel state
 * holds the current program. It is seeded from the cached EPG and handed to ChannelListNowLoader,
 * which runs as an effect keyed on the channel key. FocusBox supplies the focused flag that
 * switches the row colors and turns on the title marquee.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Item
import com.talrenia.app.data.Program
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store

/** Wrapper that yields composable content for the channel list. */
internal class ChannelListItemContent(
    private val items: List<Item>,
    private val onLong: (Item) -> Unit,
    private val onFocus: (Item) -> Unit,
    private val onClick: (Int) -> Unit,
) {
    /**
     * As an operator, an instance can be called like a lazy item content lambda; with(scope) makes
     * the LazyItemScope the receiver for the body.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) = with(scope) {
        // The index must lie inside items, or this throws IndexOutOfBoundsException.
        val c = items[i]
        // Starts as the program currently airing in the cached EPG, if any.
        val now = remember(c.key) { mutableStateOf<Program?>(Repo.cachedEpg(c)?.firstOrNull { it.isNow() }) }
        // The loader is rebuilt on each recomposition, but LaunchedEffect keeps running the first
        // one until c.key changes, then cancels it and starts the current one.
        LaunchedEffect(c.key, ChannelListNowLoader(c, now))
        // The callbacks are remembered against their inputs so FocusBox gets the same lambda
        // across recompositions; onClick reports the index i, while onLong and onFocus report the
        // item.
        FocusBox(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            focusScale = 1.02f,
            onLong = remember(onLong, c) { { onLong(c) } },
            onFocus = remember(onFocus, c) { ChannelListFocus(onFocus, c) },
            onClick = remember(onClick, i) { { onClick(i) } },
        ) { focused ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (focused) Vx.accent else Vx.card)
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A number of zero or below shows blank text, but the 44dp width still keeps logos
                // aligned across rows.
                Text(
                    text = if (c.num > 0) c.num.toString() else "",
                    modifier = Modifier.width(44.dp),
                    color = if (focused) Color.White else Vx.muted,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Img(
                    c.logo, c.name,
                    Modifier.size(50.dp).clip(RoundedCornerShape(10.dp)).background(Vx.panel),
                    fit = true,
                )
                Spacer(Modifier.width(12.dp))
                // Weight 1 gives this column all the width left after the number, logo and heart,
                // so long names are ellipsized instead of pushing the heart off the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        c.name,
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Reading the state here recomposes the row whenever the loader replaces the
                    // program.
                    val t = now.value
                    // With no current program, the row shows only the channel name, with no title
                    // and no progress bar.
                    if (t != null) {
                        // Marquee only on the focused row; unfocused rows stay static.
                        Text(
                            t.title,
                            color = if (focused) Color.White.copy(alpha = 0.85f) else Vx.muted,
                            fontSize = 12.sp,
                            maxLines = 1,
                            modifier = if (focused) Modifier.basicMarquee() else Modifier,
                        )
                        // The lambda form lets the indicator read t.progress() when it draws
                        // rather than during composition.
                        LinearProgressIndicator(
                            progress = { t.progress() },
                            color = if (focused) Color.White else Vx.accent2,
                            trackColor = Color.White.copy(alpha = 0.15f),
                            modifier = Modifier.padding(top = 5.dp).fillMaxWidth().height(3.dp),
                        )
                    }
                }
                // The heart is shown only when Store reports this channel as a favorite.
                if (Store.isFav(c)) {
                    Icon(
                        Icons.Filled.Favorite, null,
                        Modifier.size(16.dp),
                        tint = if (focused) Color.White else Vx.accent2,
                    )
                }
            }
        }
    }
}
