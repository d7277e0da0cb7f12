/*
 * Adds one row per episode to a lazy list. Each episode's key is looked up in the resume map, and
 * that entry drives both the progress bar over the artwork and the trailing status. An episode
 * with no entry shows neither. Each row is laid out as fixed-size artwork, a flexible text column,
 * and a status indicator. Clicking a row hands PlayQueue a one-element list starting at index 0,
 * so only that episode is queued.
 */
package com.talrenia.app.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Item
import com.talrenia.app.data.Resume
import com.talrenia.app.player.PlayQueue
import kotlinx.coroutines.CoroutineScope

/** Episode rows: artwork with a resume progress bar, the title + year, and the
 *  "watched" check or the resume percentage. Pressing a row plays that episode. */
internal fun LazyListScope.showScreenItems(
    episodes: List<Item>,
    history: Map<String, Resume>,
    wide: Boolean,
    scope: CoroutineScope,
    context: Context
) {
    // One slot per episode, in the order given. An absent history entry leaves r null, which hides
    // both the bar and the status.
    items(episodes) { ep ->
        val r = history[ep.key]
        // 132×74 dp is about 16:9.
        val stillW = 132.dp
        val stillH = 74.dp
        // Wide layouts inset rows by 48 dp on each side instead of 16 dp, and the focus scale of
        // 1.02 is passed to FocusBox.
        FocusBox(
            Modifier
                .padding(horizontal = if (wide) 48.dp else 16.dp, vertical = 5.dp)
                .fillMaxWidth(),
            focusScale = 1.02f,
            onClick = {
                PlayQueue.open(context, listOf(ep), 0)
            },
        ) {
            Row(
                Modifier.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Key artwork (16:9) + resume progress bar
                Box(
                    Modifier
                        .width(stillW)
                        .height(stillH)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0x0FFFFFFF))
                ) {
                    // Box stacks children in order, so the progress bar declared after the image
                    // is drawn over its bottom edge.
                    Img(ep.logo, ep.name, Modifier.fillMaxSize())
                    // The dur > 0 guard prevents division by zero. The fraction is clamped
                    // to 0..1, so 30000 of 60000 ms fills half the width.
                    if (r != null && r.dur > 0) {
                        // The bar is pinned to the bottom and is 4 dp tall. A pos of 90000 with a
                        // dur of 60000 gives 1.5, which the clamp caps at full width.
                        Box(
                            Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth(
                                (r.pos.toFloat() / r.dur).coerceIn(
                                    0f,
                                    1f
                                )
                            )
                                .height(4.dp)
                                .background(Vx.accent)
                        )
                    }
                }
                // weight(1f) gives this column all the width left between the fixed 132 dp artwork
                // and the trailing indicator. Long titles therefore ellipsize instead of pushing
                // the indicator out of the row.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // The title is limited to one line so every row keeps the same height as the
                    // artwork.
                    Text(
                        ep.name,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // A blank year draws nothing, so the title stays vertically centred.
                    if (ep.year.isNotBlank()) Text(
                        ep.year,
                        color = Vx.muted,
                        fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // A finished resume shows the check. The percentage is integer math: 45000 of
                // 60000 ms gives 75%. coerceAtLeast(1) avoids dividing by a zero duration.
                val done = r?.finished == true
                // Finished takes priority, so a finished entry shows only the check even when a
                // position is stored. The percentage appears only for unfinished entries, and rows
                // with no history show no indicator at all.
                if (done) Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = "Assistido",
                    tint = Vx.accent,
                    modifier = Modifier.size(22.dp)
                )
                else if (r != null) Text(
                    "${r.pos * 100 / r.dur.coerceAtLeast(
                        1
                    )}%", color = Vx.accent, fontSize = 12.sp
                )
            }
        }
    }
}
