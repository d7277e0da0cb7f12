/*
 * Builds the detail screens for one movie and one series in Compose, each drawn as an animated
 * backdrop under a LazyColumn with a floating back button on top. Each screen loads its data from
 * Repo in a LaunchedEffect keyed on item.key and renders a fallback Details built from the Item
 * until the data arrives. Both read Store.rev.intValue, so favourite and watch-history values kept
 * with remember(rev) are recomputed whenever that counter changes. Movies start through
 * PlayQueue.open and episodes through playEpisode, and focus is requested on the main play button
 * once it is composed.
 */
package com.talrenia.app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.talrenia.app.data.Details
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Repo
import com.talrenia.app.data.SeriesData
import com.talrenia.app.data.Store
import com.talrenia.app.player.PlayQueue
import kotlinx.coroutines.launch

// Slowly zooming background image, darkened by two gradients.
@Composable
private fun Backdrop(url: String, name: String) {
    val inf = rememberInfiniteTransition("kb")
    // The scale runs from 1.02 to 1.15 over 16000 ms and then back, so one full zoom in and out
    // takes 32 s; because the minimum is above 1, the scaled image always covers the whole box.
    val scale by inf.animateFloat(1.02f, 1.15f, infiniteRepeatable(tween(16000, easing = LinearEasing), RepeatMode.Reverse), label = "s")
    Box(Modifier.fillMaxSize()) {
        // With a blank url no image is drawn and only the two gradients cover the screen;
        // otherwise the image is drawn at 55% opacity.
        if (url.isNotBlank()) Img(url, name, Modifier.fillMaxSize().graphicsLayer { scaleX = scale; scaleY = scale; alpha = .55f })
        // Opaque Vx.bg on the left fades to 30% on the right, which keeps the title and plot text
        // on the left over a dark area.
        Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(Vx.bg, Vx.bg.copy(.8f), Vx.bg.copy(.3f)))))
        // The lower part of the screen fades into Vx.bg, so the list content below the header
        // blends into the page background.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent, Vx.bg))))
    }
}

/**
 * Round, half-transparent back button that calls nav.back(); each screen composes it last in its
 * Box, so it is drawn above the scrolling list.
 */
@Composable
private fun BackBar() {
    val nav = LocalNav.current
    IconButton({ nav.back() }, modifier = Modifier.padding(12.dp).clip(RoundedCornerShape(50)).background(Color.Black.copy(.4f))) {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, null, tint = Color.White, modifier = Modifier.size(24.dp))
    }
}

@Composable
internal fun MetaChips(d: Details, item: Item) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Up to four pills are built: year, duration, rating with a star prefix, and the first
        // genre. Year and rating fall back to the Item when Details has them blank, and blank
        // entries are dropped. For example, genre "Drama, Thriller" gives "Drama", while a blank
        // genre splits to [""] and is filtered out.
        listOf(d.year.ifBlank { item.year }, d.duration, d.rating.ifBlank { item.rating }.let { if (it.isBlank()) "" else "★ $it" }, d.genre.split(',').firstOrNull()?.trim() ?: "").filter { it.isNotBlank() }.forEach { InfoPill(it) }
    }
}

/**
 * Movie details: header with poster, metadata, plot and action buttons, followed by an optional
 * row of related titles from the same category.
 */
@Composable
fun MovieScreen(item: Item) {
    val ctx = LocalContext.current
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    val wide = isWide()
    // Reading the counter here subscribes this screen to Store changes, and its value keys the
    // remember blocks for resume and fav below.
    val rev = Store.rev.intValue
    var det by remember { mutableStateOf<Details?>(null) }
    val moreState = remember { mutableStateOf(listOf<Item>()) }
    var more by moreState
    // A resume point is kept only when it is unfinished and its pos is above 30000. A pos of 12000
    // gives null, so the button plays from the start.
    val resume = remember(rev) { Store.resumeOf(item)?.takeIf { !it.finished && it.pos > 30000 } }
    val fav = remember(rev) { Store.isFav(item) }
    val playReq = remember { FocusRequester() }

    // The effect is keyed on item.key, so opening a different movie reloads both the details and
    // the related list.
    LaunchedEffect(item.key) {
        det = Repo.details(item)
        // A blank categoryId is passed as null, and a failed load becomes an empty list. The
        // current movie is removed, and the rest are shuffled once per load and capped at 20.
        more = runCatching { Repo.items(Kind.VOD, item.categoryId.ifBlank { null }) }.getOrDefault(emptyList()).filter { it.key != item.key }.shuffled().take(20)
    }
    // Until details arrive, a Details with only the poster set lets the header render at once from
    // the Item's own fields.
    val d = det ?: Details(poster = item.logo)

    Box(Modifier.fillMaxSize()) {
        // The backdrop uses the details backdrop, then the details poster, then the item logo,
        // stopping at the first non-blank value.
        Backdrop(d.backdrop.ifBlank { d.poster.ifBlank { item.logo } }, item.name)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 30.dp)) {
            item {
                Row(Modifier.fillMaxWidth().padding(start = 40.dp, end = 40.dp, top = 50.dp, bottom = 24.dp), verticalAlignment = Alignment.Bottom) {
                    // The poster is shown only on wide layouts: 240 dp wide at 2:3, which makes it
                    // 360 dp tall.
                    if (wide) {
                        AsyncImage(item.logo, item.name, contentScale = ContentScale.Crop, modifier = Modifier.width(240.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(14.dp)))
                        Spacer(Modifier.width(30.dp))
                    }
                    Column(Modifier.weight(1f)) {
                        Text(item.name, color = Color.White, fontWeight = FontWeight.ExtraBold, lineHeight = 38.sp, style = MaterialTheme.typography.headlineMedium)
                        Spacer(Modifier.height(12.dp))
                        MetaChips(d, item)
                        Spacer(Modifier.height(14.dp))
                        val plot = d.plot.ifBlank { item.plot }
                        if (plot.isNotBlank()) Text(plot, color = Vx.muted, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.widthIn(max = 720.dp), maxLines = 4, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.height(22.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Both branches open a one-item queue at index 0. With a resume point,
                            // its pos is passed as the start position and the label switches to
                            // "Reanudar".
                            FocusBox(Modifier.widthIn(min = 180.dp).height(46.dp).clip(RoundedCornerShape(12.dp)).background(Vx.accent).focusRequester(playReq), focusScale = 1.04f, onClick = { if (resume != null) PlayQueue.open(ctx, listOf(item), 0, resume.pos) else PlayQueue.open(ctx, listOf(item), 0) }) {
                                Text(if (resume != null) "↻ Reanudar" else "▶ Reproducir", color = Color.White, fontWeight = FontWeight.ExtraBold, modifier = Modifier.align(Alignment.Center))
                            }
                            FocusBox(Modifier.height(46.dp).clip(RoundedCornerShape(12.dp)).background(Vx.card), focusScale = 1.04f, onClick = { ctx.copyPlayUrl(item, Kind.VOD) }) { Text("Copiar URL", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Center).padding(horizontal = 16.dp)) }
                            // The toast reads fav as captured before the toggle, so removing a
                            // favourite shows "Quitado". The item is stored with its kind forced
                            // to VOD.
                            FocusBox(Modifier.size(46.dp).clip(RoundedCornerShape(12.dp)).background(if (fav) Vx.accent else Vx.card), focusScale = 1.04f, onClick = { Store.toggleFav(item.copy(kind = Kind.VOD)); toast(ctx, if (fav) "Quitado" else "Añadido") }) { Icon(if (fav) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, null, tint = Color.White, modifier = Modifier.align(Alignment.Center).size(22.dp)) }
                        }
                    }
                }
            }
            if (more.isNotEmpty()) item {
                // This row is composed only once related items exist, and RecommendedSection
                // receives the moreState object itself rather than the current list.
                with(RecommendedSection(wide, nav, ctx, scope, moreState)) { Content() }
                Spacer(Modifier.height(if (wide) 24.dp else 20.dp))
            }
        }
        BackBar()
    }
    // The request runs after the first composition, when playReq is attached to the play button.
    // runCatching absorbs the exception requestFocus throws if the requester is not attached.
    LaunchedEffect(Unit) { runCatching { playReq.requestFocus() } }
}

/**
 * Series details: header and resume button, a season selector, and the episode list for the
 * selected season, each episode marked from watch history.
 */
@Composable
fun ShowScreen(item: Item) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val wide = isWide()
    val rev = Store.rev.intValue
    var data by remember { mutableStateOf<SeriesData?>(null) }
    var err by remember { mutableStateOf("") }
    // -1 means no season has been picked yet, so the first successful load can choose one.
    var sel by remember { mutableIntStateOf(-1) }
    val fav = remember(rev) { Store.isFav(item) }
    val playReq = remember { FocusRequester() }

    LaunchedEffect(item.key) {
        // On success, the first season's number is selected only if the user has not picked one;
        // with no seasons it becomes 0. On failure, the friendly message is stored in err and
        // shown in the list.
        runCatching { Repo.series(item) }.onSuccess { data = it; if (sel < 0) sel = it.seasons.firstOrNull()?.number ?: 0 }.onFailure { err = friendly(it) }
    }
    val d = data?.details ?: Details(plot = item.plot, poster = item.logo)
    // Watch history indexed by item key, rebuilt whenever Store.rev changes.
    val hist = remember(rev) { Store.history().associateBy { it.item.key } }
    val flatEps = data?.seasons?.flatMap { it.episodes } ?: emptyList()
    // First episode in progress, else the one after the last finished, else the first one.
    val resumeEp = remember(flatEps, hist) {
        // Example with episodes A, B, C: if none is in progress and only A is finished, the last
        // finished index is 0, so B is chosen. If C is finished, getOrNull(3) is null and the
        // choice falls back to A.
        flatEps.firstOrNull { hist[it.key]?.let { r -> !r.finished && r.pos > 30000 } == true }
            ?: flatEps.indexOfLast { hist[it.key]?.finished == true }.let { if (it >= 0) flatEps.getOrNull(it + 1) else null }
            ?: flatEps.firstOrNull()
    }
    // This is empty while loading, and also when sel matches no season number.
    val eps = data?.seasons?.find { it.number == sel }?.episodes.orEmpty()

    Box(Modifier.fillMaxSize()) {
        // Unlike the movie screen, this fallback chain checks the item's own backdrop before
        // falling back to the posters.
        Backdrop(d.backdrop.ifBlank { item.backdrop.ifBlank { d.poster.ifBlank { item.logo } } }, item.name)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 30.dp)) {
            item {
                Row(Modifier.fillMaxWidth().padding(start = 40.dp, end = 40.dp, top = 50.dp, bottom = 24.dp), verticalAlignment = Alignment.Bottom) {
                    if (wide) {
                        AsyncImage(item.logo, item.name, contentScale = ContentScale.Crop, modifier = Modifier.width(240.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(14.dp)))
                        Spacer(Modifier.width(30.dp))
                    }
                    Column(Modifier.weight(1f)) {
                        Text(item.name, color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
                        Spacer(Modifier.height(12.dp))
                        MetaChips(d, item)
                        Spacer(Modifier.height(14.dp))
                        val plot = d.plot.ifBlank { item.plot }
                        if (plot.isNotBlank()) Text(plot, color = Vx.muted, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.widthIn(max = 720.dp), maxLines = 4, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.height(22.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The button exists only when some episode qualifies. playEpisode is
                            // called inside scope.launch, and the label shows season and episode
                            // numbers, for example "T2·E5".
                            if (resumeEp != null) FocusBox(Modifier.widthIn(min = 180.dp).height(46.dp).clip(RoundedCornerShape(12.dp)).background(Vx.accent).focusRequester(playReq), focusScale = 1.04f, onClick = { scope.launch { playEpisode(ctx, resumeEp) } }) { Text("▶ Reanudar T${resumeEp.season}·E${resumeEp.episode}", color = Color.White, fontWeight = FontWeight.ExtraBold, modifier = Modifier.align(Alignment.Center)) }
                            FocusBox(Modifier.size(46.dp).clip(RoundedCornerShape(12.dp)).background(if (fav) Vx.accent else Vx.card), focusScale = 1.04f, onClick = { Store.toggleFav(item.copy(kind = Kind.SERIES)); toast(ctx, if (fav) "Quitado" else "Añadido") }) { Icon(if (fav) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, null, tint = Color.White, modifier = Modifier.align(Alignment.Center).size(22.dp)) }
                        }
                    }
                }
            }
            // A load failure shows only this message, and no season or episode rows are added.
            if (err.isNotEmpty()) item { Text(err, color = Color(0xFFEF4444), fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 40.dp, vertical = 100.dp)) }
            // The loading text shows only while no data has arrived and no error is set.
            if (data == null && err.isEmpty()) item { Text("Cargando temporadas…", color = Vx.muted, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(40.dp)) }
            data?.let { sd ->
                if (sd.seasons.size > 1) item {
                    Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 40.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Season 0 is labelled "Especiales". Every other season is labelled by
                        // its number.
                        sd.seasons.forEach { s -> FocusBox(Modifier.height(38.dp).clip(RoundedCornerShape(20.dp)).background(if (sel == s.number) Vx.accent else Vx.card), focusScale = 1.04f, onClick = { sel = s.number }) { Text(if (s.number == 0) "Especiales" else "Temporada ${s.number}", modifier = Modifier.align(Alignment.Center).padding(horizontal = 18.dp), color = Color.White, fontWeight = FontWeight.Bold) } }
                    }
                } else item { Spacer(Modifier.height(20.dp)) }
                // Episodes are keyed by their item key, so rows keep their identity when the
                // selected season changes.
                items(eps, key = { it.key }) { ep ->
                    val epH = hist[ep.key]
                    // This uses the same progress threshold as resumeEp, so a row marked
                    // "CONTINUAR" matches the header's rule for resuming.
                    val resume = epH != null && !epH.finished && epH.pos > 30000
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 40.dp, vertical = 3.dp).clip(RoundedCornerShape(10.dp)).background(Vx.card).clickable { scope.launch { playEpisode(ctx, ep) } }.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("${ep.episode}. ${ep.name.ifBlank { "Episodio ${ep.episode}" }}", color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(ep.plot.ifBlank { "Sin sinopsis." }, color = Vx.muted, style = MaterialTheme.typography.labelSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                        // The badge shows "VISTO" for finished episodes and "↻ CONTINUAR" for
                        // episodes in progress. epH is non-null whenever the condition holds,
                        // because both branches need a history entry.
                        if (resume || epH?.finished == true) Text(if (epH!!.finished) "VISTO" else "↻ CONTINUAR", color = Vx.accent, fontSize = 10.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
        }
        BackBar()
    }
    // Keyed on resumeEp?.key because the button that owns playReq exists only while resumeEp is
    // non-null, so focus is requested again once data loads or the resume target changes.
    LaunchedEffect(resumeEp?.key) { runCatching { playReq.requestFocus() } }
}
