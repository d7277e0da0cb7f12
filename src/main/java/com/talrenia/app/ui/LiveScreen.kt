/*
 * Builds the live-TV screen: a category list, a channel list narrowed by a search query and, on
 * wide layouts, a preview pane with the programme guide. rememberLiveCats puts three synthetic
 * categories ahead of the repository's own, LiveScreen picks one and loads its channels through
 * loadChannels, and the query turns them into filtered, which both the list and the player queue
 * use. Focus changes feed a debounced preview, and ChannelEpg lists upcoming programmes for the
 * focused or previewed channel. A category may need a PIN first, and menu and dialog overlays are
 * emitted after the layout.
 */
package com.talrenia.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Category
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Program
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import com.talrenia.app.player.PlayQueue
import kotlinx.coroutines.delay

/**
 * Synthetic category ids that loadChannels handles itself instead of passing them to Repo.items.
 * All category ids also serve as lazy-list keys, which must be unique.
 */
private const val FAVS = "__fav"
private const val RECENT = "__recent"
private const val ALL = "__all"

/**
 * Reading Store.rev and Repo.profile makes them the effect keys, so a store revision or a profile
 * switch reloads the list. A failing repository call falls back to no real categories, so the
 * three synthetic entries are still returned. The loading flag starts true and is only ever set to
 * false, so later reloads show no placeholder.
 */
@Composable
fun rememberLiveCats(): Pair<List<Category>, Boolean> {
    val cats = remember { mutableStateOf(emptyList<Category>()) }
    val loading = remember { mutableStateOf(true) }
    val rev = Store.rev.intValue
    val profile = Repo.profile
    LaunchedEffect(profile, rev) {
        val real = runCatching { Repo.visibleCategories(Kind.LIVE) }.getOrDefault(emptyList())
        cats.value = listOf(
            Category(FAVS, "Favoritos", Kind.LIVE),
            Category(RECENT, "Recentes", Kind.LIVE),
            Category(ALL, "Todos os canais", Kind.LIVE),
        ) + real
        loading.value = false
    }
    return cats.value to loading.value
}

/**
 * Picks the channel source for a category id: favourites limited to live items, recent live
 * channels, every live item, or one real category's items. Exceptions reach the caller, which
 * turns them into an error message.
 */
suspend fun loadChannels(catId: String): List<Item> = when (catId) {
    FAVS -> Store.favorites().filter { it.kind == Kind.LIVE }
    RECENT -> Store.recentLive()
    ALL -> Repo.all(Kind.LIVE)
    else -> Repo.items(Kind.LIVE, catId)
}

@Composable
fun LiveScreen() {
    val ctx = LocalContext.current
    val wide = isWide()
    val (cats, catsLoading) = rememberLiveCats()
    val selectedCat = remember { mutableStateOf<Category?>(null) }
    val channels = remember { mutableStateOf<List<Item>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val query = remember { mutableStateOf("") }
    val focused = remember { mutableStateOf<Item?>(null) }
    val preview = remember { mutableStateOf<Item?>(null) }
    // Nullable and starts empty. The overlay below draws it only when it is non-empty, and
    // PreviewContent receives the holder itself.
    val previewLabel = remember { mutableStateOf<String?>("") }
    val menuItem = remember { mutableStateOf<Item?>(null) }
    val pinCat = remember { mutableStateOf<Category?>(null) }

    // Escolhe categoria inicial: Recentes se houver, senão a primeira real.
    LaunchedEffect(cats) {
        // Runs only while nothing is selected, so a reload of cats after a profile or store change
        // keeps the current choice.
        if (selectedCat.value == null && cats.isNotEmpty()) {
            selectedCat.value = if (Store.recentLive().isNotEmpty()) cats[1] else cats.getOrNull(3) ?: cats[2]
        }
    }
    // Keyed on the id, so picking the same category again does not reload, and a new id cancels a
    // load still running for the old one.
    LaunchedEffect(selectedCat.value?.id) {
        val cat = selectedCat.value ?: return@LaunchedEffect
        loading.value = true
        error.value = ""
        runCatching { loadChannels(cat.id) }
            .onSuccess { channels.value = it }
            .onFailure { error.value = friendly(it); channels.value = emptyList() }
        loading.value = false
    }
    // Preview ao parar o foco (debounce).
    LaunchedEffect(focused.value?.key) {
        val item = focused.value ?: return@LaunchedEffect
        // A new focused key cancels this coroutine before the delay ends. Moving from A to B
        // within 700 ms therefore never previews A; only a channel that keeps focus for 700 ms is
        // shown.
        delay(700)
        preview.value = item
    }

    // Recomputed only when the list or the query changes. Both sides go through normalize, so the
    // match is a substring test on normalized text, and a blank query returns the list unchanged.
    val filtered = remember(channels.value, query.value) {
        if (query.value.isBlank()) channels.value
        else {
            val q = normalize(query.value)
            channels.value.filter { normalize(it.name).contains(q) }
        }
    }

    // The queue receives filtered, so index counts within the filtered list, not within channels.
    fun play(index: Int) {
        preview.value = null
        PlayQueue.open(ctx, filtered, index)
    }
    // Setting focused as well makes the guide pane follow a channel chosen with OK even if focus
    // never rested on it.
    fun onPlay(index: Int) {
        // Enter: no 1º OK só visualiza; no 2º (mesmo item) abre o player.
        if (preview.value?.key == filtered[index].key) play(index)
        else { preview.value = filtered[index]; focused.value = filtered[index] }
    }
    // A category whose name needs a PIN waits in pinCat and is selected only from the dialog's
    // onOk. The query is cleared only on the direct path.
    fun selectCat(cat: Category) {
        if (needsPin(cat.name)) pinCat.value = cat
        else { selectedCat.value = cat; query.value = "" }
    }

    // Three columns: categories at a fixed 200 dp, the preview column at 42% of the width capped
    // at 520 dp, and the channel list taking the remaining space.
    if (wide) {
        Row(Modifier.fillMaxSize().padding(top = 18.dp)) {
            // Categorias
            LazyColumn(Modifier.width(200.dp).fillMaxHeight(),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)) {
                item { Text("Categorias", color = Vx.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp)) }
                // While categories load, eight placeholder rows appear above the entries.
                if (catsLoading) items(8) { Box(Modifier.fillMaxWidth().height(36.dp).shimmer()) }
                items(cats.size, key = { cats[it].id }) { i ->
                    val c = cats[i]
                    // A click goes through selectCat so the PIN check applies. A long press hands
                    // the category to HideCategoryAction.
                    FocusBox(Modifier.fillMaxWidth(), RoundedCornerShape(10.dp), 1.03f, onLong = HideCategoryAction(c), onClick = { selectCat(c) }) { f ->
                        CategoryItem(c.id == selectedCat.value?.id, f, c)
                    }
                }
            }
            // Canais
            Column(Modifier.weight(1f).fillMaxHeight()) {
                Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(selectedCat.value?.name ?: "", color = Vx.text, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
                    // Counts the filtered list, so the number follows the search query.
                    Text("${filtered.size} canais", color = Vx.muted, fontSize = 13.sp)
                }
                // Focus updates here drive the debounced preview, and OK goes through the two-step
                // onPlay.
                ChannelList(filtered, loading.value, error.value, Modifier.weight(1f), { focused.value = it }, ::onPlay, { menuItem.value = it })
            }
            // Preview
            Column(Modifier.fillMaxWidth(0.42f).widthIn(max = 520.dp).fillMaxHeight()
                .padding(start = 4.dp, end = 16.dp)) {
                Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(16.dp)).background(Color.Black)) {
                    // Crossfades whenever the previewed key changes.
                    AnimatedContent(targetState = preview.value?.key, transitionSpec = { fadeIn() togetherWith fadeOut() }, label = "pv") {
                        PreviewContent(it, preview, previewLabel)
                    }
                    // Needs both a non-empty label and a previewed channel, so a leftover label
                    // stays hidden once play clears the preview.
                    if (!previewLabel.value.isNullOrEmpty() && preview.value != null) {
                        Text(previewLabel.value.orEmpty(), color = Color.White, fontSize = 12.sp,
                            modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp)
                                .clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = 0.6f)).padding(horizontal = 8.dp, vertical = 4.dp))
                    }
                }
                // The guide below follows the focused channel and falls back to the previewed one.
                // With neither, nothing is drawn.
                Spacer(Modifier.height(12.dp))
                (focused.value ?: preview.value)?.let { ch -> ChannelEpg(ch) }
            }
        }
    } else {
        // Telefone/tablet: categorias em chips no topo, canais embaixo.
        Column(Modifier.fillMaxSize()) {
            // The chips use the same selectCat path but have no long-press action.
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(cats.size, key = { cats[it].id }) { i ->
                    val c = cats[i]
                    val sel = c.id == selectedCat.value?.id
                    Surface(onClick = { selectCat(c) }, shape = RoundedCornerShape(50),
                        color = if (sel) Vx.accent else Vx.card,
                        border = if (sel) null else BorderStroke(1.dp, Vx.line)) {
                        Text(c.name, color = if (sel) Color.White else Vx.text, fontSize = 13.sp,
                            maxLines = 1, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp).widthIn(max = 160.dp))
                    }
                }
            }
            // The search field exists only in this layout, but the query it sets also filters the
            // wide list.
            OutlinedTextField(query.value, { query.value = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                placeholder = { Text("Filtrar canais de ${selectedCat.value?.name ?: ""}") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true)
            // There is no focus tracking or preview here: a tap plays the channel at once.
            ChannelList(filtered, loading.value, error.value, Modifier.weight(1f), { }, { play(it) }, { menuItem.value = it })
        }
    }

    // Overlays.
    menuItem.value?.let { ItemMenu(it) { menuItem.value = null } }
    // Emitted after the layout so both overlays draw over it. Confirming the PIN selects the
    // category and closes the dialog.
    pinCat.value?.let { cat ->
        PinDialog(
            onOk = { selectedCat.value = cat; pinCat.value = null },
            onDismiss = { pinCat.value = null },
        )
    }
}

@Composable
private fun ChannelList(
    list: List<Item>, loading: Boolean, error: String,
    modifier: Modifier,
    onFocus: (Item) -> Unit,
    onPlay: (Int) -> Unit, onMenu: (Item) -> Unit,
) {
    val state = rememberLazyListState()
    // Jumps back to the top whenever a new non-empty list arrives, for example after a category
    // change or a new filter result.
    LaunchedEffect(list) { if (list.isNotEmpty()) state.scrollToItem(0) }
    LazyColumn(modifier, state = state, contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Adds one status block ahead of the rows: ten placeholders while loading, otherwise the
        // error text, otherwise an empty-list notice. The rows below are emitted after it in every
        // case.
        when {
            loading -> items(10) { Box(Modifier.fillMaxWidth().height(54.dp).shimmer()) }
            error.isNotEmpty() -> item { Text(error, color = Vx.muted, fontSize = 13.sp, modifier = Modifier.padding(24.dp)) }
            list.isEmpty() -> item { Text("Nenhum canal nesta categoria.", color = Vx.muted, fontSize = 13.sp, modifier = Modifier.padding(24.dp)) }
        }
        // Rows are keyed by item key, so keys must be unique within the list.
        // ChannelListItemContent returns a renderer that is called with this item scope and the
        // row index.
        itemsIndexed(list, key = { _, it -> it.key }) { i, item ->
            ChannelListItemContent(list, onMenu, onFocus, onPlay)(this, i)
        }
    }
}

@Composable
fun ChannelEpg(ch: Item) {
    // Keyed on the channel, so switching channels resets the guide to null and shows placeholders
    // until the new guide arrives.
    val epg = remember(ch.key) { mutableStateOf<List<Program>?>(null) }
    LaunchedEffect(ch.key) { epg.value = Repo.epg(ch) }
    Text(ch.name, color = Vx.text, fontSize = 19.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    Spacer(Modifier.height(8.dp))
    val programs = epg.value
    if (programs == null) {
        repeat(3) { Box(Modifier.padding(vertical = 4.dp).fillMaxWidth().height(40.dp).clip(RoundedCornerShape(8.dp)).shimmer()) }
    } else if (programs.isEmpty()) {
        Text("Sem programação para este canal.", color = Vx.muted, fontSize = 13.sp)
    } else {
        // Segundos, como os horários da grade.
        val ts = System.currentTimeMillis() / 1000
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Drops programmes that have already ended and keeps the next eight. With ts at 1000,
            // a programme from 800 to 1000 is dropped because its end must exceed ts, while one
            // from 900 to 1100 stays and counts as current.
            items(programs.filter { it.end > ts }.take(8)) { p ->
                val cur = p.start <= ts && p.end > ts
                // The current programme gets a brighter semibold title, up to two lines of
                // description and an accent dot. Other programmes show only a muted title.
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Vx.card)
                    .padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(hhmm(p.start), color = Vx.muted, fontSize = 11.sp, modifier = Modifier.width(40.dp))
                    Column(Modifier.weight(1f)) {
                        Text(p.title, color = if (cur) Vx.text else Vx.muted, fontSize = 12.sp,
                            fontWeight = if (cur) FontWeight.SemiBold else FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        if (cur && p.desc.isNotEmpty()) Text(p.desc, color = Vx.muted, fontSize = 10.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                    if (cur) Box(Modifier.size(8.dp).clip(RoundedCornerShape(50)).background(Vx.accent))
                }
            }
        }
    }
}
