/*
 * Draws one programme-guide row in a lazy list from a shared programme list and one fixed
 * timestamp. Invoke looks up the item by index and decides once whether it is live. That single
 * flag sets the background and the time colour, and adds the label, the description and the
 * progress bar. Because the timestamp is fixed when the object is built, a row's live state
 * changes only when a new instance is made with a newer time.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Program

class ChannelEpgItem(private val items: List<Program>, private val now: Long) {
    /** One EPG row: a programme's start and end time and its title, and -- for the
     *  programme that is live right now -- its description and a progress bar. */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The programme being aired right now is the one that earns the extra room.
        val p = items[i]
        // Computed once and reused by every branch below, so all the live-only parts appear or
        // vanish together.
        val live = p.isNow(now)
        // Clip comes before background so the fill follows the 10dp corners, and padding comes
        // after it so the colour also covers the padded area.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                .background(if (live) Vx.line else Vx.card).padding(10.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Live rows show the range in the accent colour and other rows in the muted one.
                Text(
                    "${hhmm(p.start)} - ${hhmm(p.end)}",
                    color = if (live) Vx.accent2 else Vx.muted,
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp
                )
                // The leading spaces act as the gap between the label and the time range in the
                // same row.
                if (live) Text(
                    "  AGORA", color = Vx.accent2, fontWeight = FontWeight.Black,
                    fontSize = 11.sp
                )
            }
            // Held to one clipped line, so a long title never makes the row taller.
            Text(
                p.title, color = Vx.text, fontWeight = FontWeight.SemiBold, fontSize = 14.sp,
                maxLines = 1, overflow = TextOverflow.Clip
            )
            // A blank description is skipped even on the live row, so no empty line is laid out.
            if (live && p.desc.isNotBlank()) {
                // The currently-airing programme's description, up to three lines.
                Text(
                    p.desc, color = Vx.muted, fontSize = 12.sp, maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (live) {
                // The lambda is read at draw time, and remember keyed on p and now rebuilds it
                // only when either of them changes.
                LinearProgressIndicator(
                    progress = remember<() -> Float>(p, now) { { p.progress(now) } },
                    modifier = Modifier.padding(top = 6.dp).fillMaxWidth().height(3.dp),
                    color = Vx.accent2, trackColor = Vx.card
                )
            }
        }
    }
}
