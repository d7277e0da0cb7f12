/*
 * Renders the show header as a lazy-list item: a column whose padding and title size depend on
 * wide, then metadata, an optional plot and cast, and a row of action chips. All inputs are fixed
 * when the instance is built, so a changed favourite flag, history or next episode only shows once
 * a new instance is composed. firstFocus is attached only when nextEpisode is non-null, so it has
 * no target when there is nothing to play.
 */
package com.talrenia.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Details
import com.talrenia.app.data.Item
import com.talrenia.app.data.Resume
import com.talrenia.app.data.Store
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Header of the show screen: title, metadata, plot, cast and the play / favourite chips.
 */
internal class DetailItemContent(
    private val wide: Boolean,
    private val item: Item,
    private val details: Details,
    private val nextEpisode: Item?,
    private val firstFocus: FocusRequester,
    private val isFavorite: Boolean,
    private val history: Map<String, Resume>,
    private val scope: CoroutineScope,
    private val context: Context
) {
    @Composable
    fun LazyItemScope.Content() {
        // The start padding is 48dp when wide and 20dp otherwise, and the width is capped at 820dp
        // so long text wraps early on large screens.
        Column(
            Modifier
                .padding(start = if (wide) 48.dp else 20.dp, top = 70.dp, end = 20.dp)
                .widthIn(max = 820.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                item.name,
                color = Color.White,
                fontSize = if (wide) 38.sp else 26.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(Modifier.height(10.dp))
            MetaChips(details, item)
            Spacer(Modifier.height(12.dp))
            // A blank plot adds nothing, and the spacer above it still stays; a long plot is cut
            // to four lines with an ellipsis.
            if (details.plot.isNotBlank()) Text(
                details.plot,
                color = Vx.text.copy(alpha = 0.9f),
                fontSize = 15.sp,
                lineHeight = 22.sp,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis
            )
            if (details.cast.isNotBlank()) {
                // The cast stays on one line with the default overflow, so a long list is clipped
                // rather than wrapped.
                Text(
                    "Elenco: " + details.cast,
                    color = Vx.muted,
                    fontSize = 13.sp,
                    maxLines = 1,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            Spacer(Modifier.height(18.dp))
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The Box carries the focus requester so that focus lands on the play chip.
                if (nextEpisode != null) Box(Modifier.focusRequester(firstFocus)) {
                    // An unfinished resume point means the episode was already started
                    val label = (if (history[nextEpisode.key]?.finished == false) "Continuar T" else "Assistir T") + nextEpisode.season + " E" + nextEpisode.episode
                    // For season 2 episode 5, a history entry for that key with finished false
                    // gives "Continuar T2 E5", and a missing entry or finished true gives
                    // "Assistir T2 E5".
                    Chip(label, selected = true, icon = Icons.Filled.PlayArrow) {
                        // playEpisode runs in a coroutine on the injected scope, not in the click
                        // callback itself.
                        scope.launch { playEpisode(context, nextEpisode) }
                    }
                }
                // The favourite chip is always present, and its label and icon come from the
                // isFavorite value passed in, not from Store.
                Chip(
                    if (isFavorite) "Favorita" else "Favoritar",
                    icon = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder
                ) { Store.toggleFav(item) }
            }
        }
    }
}
