/*
 * Draws a live-TV program guide: category chips, half-hour time navigation, and a timeline grid
 * with one row per channel. GuideScreen keeps the shared state: the chosen category, its channel
 * list, the window start, a clock that ticks every 30 seconds, and the focused channel and
 * program. It works out one dp-per-second scale from the available width and passes that scale,
 * the window bounds and the clock to each GuideRow. Each row loads its own programs and places
 * them by offset. When a row or block gains focus, onPick reports it upward to fill the details
 * panel, and a click opens playback at that channel's index.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarViewWeek
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Category
import com.talrenia.app.data.Item
import com.talrenia.app.data.Program
import com.talrenia.app.data.Repo
import com.talrenia.app.player.PlayQueue
import kotlinx.coroutines.delay

@Composable
fun GuideScreen() {
    val ctx = LocalContext.current
    val wide = isWide()
    // Only the first component of the rememberLiveCats result is used here.
    val (liveCats) = rememberLiveCats()
    var cat by remember { mutableStateOf<Category?>(null) }
    var channels by remember { mutableStateOf<List<Item>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    val spanHours = if (wide) 3 else 2
    // current time rounded down to the half hour, in seconds
    val halfHour = remember<() -> Long> { { (System.currentTimeMillis() / 1000).let { it - (it % 1800) } } }
    // Seconds are rounded down to a multiple of 1800, e.g. 6400 becomes 6400 - 1000 = 5400.
    var winStart by remember { mutableLongStateOf(halfHour()) }
    var now by remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    // Updates now every 30 seconds so the now-line and the current-program highlight move; the
    // loop ends when the screen leaves composition.
    LaunchedEffect(Unit) { while (true) { delay(30_000); now = System.currentTimeMillis() / 1000 } }
    var picked by remember { mutableStateOf<Pair<Item, Program?>?>(null) }
    var pinCat by remember { mutableStateOf<Category?>(null) }

    // Chooses a default category only while none is set, once liveCats arrives or changes.
    LaunchedEffect(liveCats) {
        if (cat == null && liveCats.size > 3) cat = liveCats[3]
        else if (cat == null && liveCats.isNotEmpty()) cat = liveCats[2]
    }
    // Keyed on the category id, so channels reload only when the selection changes; a failed load
    // leaves an empty list.
    LaunchedEffect(cat?.id) {
        val id = cat?.id ?: return@LaunchedEffect
        loading = true; channels = runCatching { loadChannels(id) }.getOrDefault(emptyList()); loading = false
    }

    // The guide needs server programme data, so non-Xtream sources stop here with a message and
    // the grid is not drawn.
    if (!Repo.isXtream) {
        EmptyState(Icons.Filled.CalendarViewWeek, "Guia indisponível",
            "O guia usa a programação do servidor (login com servidor, usuário e senha). Listas M3U não trazem a programação.")
        return
    }

    Column(Modifier.fillMaxSize()) {
        // Category chips
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A PIN-protected category does not become selected on tap; it only sets pinCat, and
            // the PinDialog at the bottom commits it.
            items(liveCats, key = { it.id }) { c ->
                val sel = cat?.id == c.id
                FocusBox(Modifier.height(36.dp), RoundedCornerShape(18.dp),
                    onClick = { if (needsPin(c.name)) pinCat = c else cat = c }) { f ->
                    Row(Modifier.height(36.dp).background(if (sel) Vx.accent else if (f) Vx.line else Vx.card)
                        .padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        if (needsPin(c.name)) { Icon(Icons.Filled.Lock, null, tint = Vx.warn, modifier = Modifier.size(13.dp)); Spacer(Modifier.width(4.dp)) }
                        Text(c.name, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // time nav
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Going back stops at the current half hour, so the window never starts in the past.
            Chip("30 min", false, Icons.Filled.ChevronLeft) { if (winStart > halfHour()) winStart -= 1800 }
            // Shown as selected only while the window sits on the current half hour.
            Chip("Agora", winStart == halfHour(), Icons.Filled.Schedule) { winStart = halfHour() }
            // The window moves forward in 1800-second steps while it is below 72000 seconds ahead,
            // so the latest start is 20 hours after the current half hour.
            Chip("30 min", false, Icons.Filled.ChevronRight) { if (winStart < halfHour() + 20 * 3600) winStart += 1800 }
        }
        Spacer(Modifier.height(8.dp))

        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            val chanW = if (wide) 210.dp else 120.dp
            // The 24dp is the 16dp start and 8dp end padding of the LazyColumn below, so the
            // timeline fills what remains after the channel column.
            val timeW = maxWidth - chanW - 24.dp
            val winSec = spanHours * 3600L
            // For example, a 720dp timeline over 2 hours (7200 s) gives 0.1 dp per second, so a
            // half hour is 180dp wide.
            val dpPerSec = (timeW.value / winSec)

            Column {
                // time header
                Row(Modifier.padding(start = 16.dp + chanW).height(30.dp)) {
                    Box(Modifier.width(timeW)) {
                        // One label per half hour; a 2-hour span gives labels at offsets 0, 1800,
                        // 3600 and 5400 seconds.
                        for (i in 0 until spanHours * 2) {
                            val sec = i * 1800
                            Text(hhmm(winStart + sec), modifier = Modifier.offset(x = (sec * dpPerSec).dp + 6.dp), color = Vx.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                Box(Modifier.weight(1f)) {
                    LazyColumn(contentPadding = PaddingValues(start = 16.dp, end = 8.dp, bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Eight shimmer placeholders are shown while loading, above any channels
                        // still held from the previous category.
                        if (loading) items(8) { Box(Modifier.fillMaxWidth().height(64.dp).clip(RoundedCornerShape(10.dp)).shimmer()) }
                        // Passing the whole channel list and the row index lets PlayQueue start at
                        // this channel within the list; focus stores the channel with its program
                        // for the details panel.
                        itemsIndexed(channels, key = { _, it -> it.key }) { i, ch -> GuideRow(ch, chanW, timeW, winStart, winSec, dpPerSec, now, { p -> picked = ch to p }) { PlayQueue.open(ctx, channels, i) } }
                    }
                    // now-line
                    if (winStart <= now && now < winStart + winSec) {
                        val off = ((now - winStart) * dpPerSec).dp
                        Box(Modifier.padding(start = 16.dp + chanW + off).width(2.dp).fillMaxHeight().background(Vx.accent2))
                    }
                }
                // Shows the last focused entry; without a program it falls back to the channel
                // name for both title and description.
                picked?.let { (ch, p) ->
                    Column(Modifier.fillMaxWidth().background(Vx.panel).padding(horizontal = 20.dp, vertical = 12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(p?.title ?: ch.name, modifier = Modifier.weight(1f), color = Vx.text, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            if (p != null) Text("${hhmm(p.start)} - ${hhmm(p.end)}", color = Vx.accent2, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                        Text(p?.desc?.takeIf { it.isNotBlank() } ?: ch.name, color = Vx.muted, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
    // The dialog sits outside the Column so it overlays the screen; the category becomes selected
    // only on onOk.
    pinCat?.let { pc -> PinDialog(onOk = { cat = pc; pinCat = null }, onDismiss = { pinCat = null }) }
}

@Composable
internal fun GuideRow(ch: Item, chanW: Dp, timeW: Dp, winStart: Long, winSec: Long, dpPerSec: Float, now: Long, onPick: (Program?) -> Unit, onClick: () -> Unit) {
    // Seeded from the cache and keyed on ch.key so a reused row does not keep another channel's
    // programs; null means not loaded yet.
    var progs by remember(ch.key) { mutableStateOf<List<Program>?>(Repo.cachedEpg(ch)) }
    // Loads from Repo only when the cache had nothing.
    LaunchedEffect(ch.key) { if (progs == null) progs = Repo.epg(ch) }
    Row(Modifier.height(64.dp), verticalAlignment = Alignment.CenterVertically) {
        // The cell is chanW - 6dp and is followed by a 6dp spacer, so the timeline starts exactly
        // chanW in, matching the header and now-line. On focus it reports the program whose
        // isNow() holds.
        FocusBox(Modifier.width(chanW - 6.dp).fillMaxHeight(), RoundedCornerShape(10.dp), 1.03f,
            onFocus = { f -> if (f) onPick(progs?.firstOrNull { it.isNow() }) }, onClick = onClick) { f ->
            Row(Modifier.fillMaxSize().background(if (f) Vx.accent else Vx.card).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Img(ch.logo, ch.name, Modifier.size(40.dp).clip(RoundedCornerShape(8.dp)), fit = true)
                Spacer(Modifier.width(8.dp))
                Text(listOfNotNull(if (ch.num > 0) "${ch.num}" else null, ch.name).joinToString(" "), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        Spacer(Modifier.width(6.dp))
        Box(Modifier.width(timeW).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            val winEnd = winStart + winSec
            // Keeps programs that overlap the window; one ending exactly at winStart is left out.
            val list = (progs ?: emptyList()).filter { it.end > winStart && it.start < winEnd }
            // Null means still loading and shows a shimmer; a loaded but empty list shows a "Sem
            // programa" block that can still be focused and clicked.
            if (progs == null) {
                Box(Modifier.fillMaxSize().clip(RoundedCornerShape(10.dp)).shimmer())
            } else if (list.isEmpty()) {
                FocusBox(Modifier.fillMaxSize(), RoundedCornerShape(10.dp), 1.01f, onFocus = { if (it) onPick(null) }, onClick = onClick) { _ ->
                    Box(Modifier.fillMaxSize().padding(12.dp), contentAlignment = Alignment.CenterStart) { Text("Sem programa", color = Color.White.copy(0.5f), fontSize = 12.sp) }
                }
            } else {
                list.forEach { p ->
                    val s = maxOf(p.start, winStart); val e = minOf(p.end, winEnd)
                    val x = ((s - winStart) * dpPerSec).dp
                    val w = (((e - s) * dpPerSec).dp - 4.dp)
                    // The 4dp taken off each width leaves a gap between neighbours; blocks that
                    // end up 6dp or narrower are skipped.
                    if (w <= 6.dp) return@forEach
                    // Uses the ticking now passed in, so the highlight moves as time passes.
                    val cur = p.isNow(now)
                    FocusBox(Modifier.offset(x = x).width(w).fillMaxHeight(), RoundedCornerShape(10.dp), 1.03f,
                        onFocus = { if (it) onPick(p) }, onClick = onClick) { f ->
                        Column(Modifier.fillMaxSize().background(
                            if (f) Vx.accent else if (cur) Color(0xFF3A2027) else Vx.card
                        ).padding(horizontal = 10.dp, vertical = 8.dp)) {
                            Text(p.title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The time range is shown only when the block is wider than 90dp.
                            if (w > 90.dp) Text("${hhmm(p.start)} - ${hhmm(p.end)}", color = if (f) Color.White.copy(0.8f) else Vx.muted, fontSize = 11.sp, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}
