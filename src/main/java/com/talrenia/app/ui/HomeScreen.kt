/*
 * Builds the home feed: a greeting, an auto-advancing hero carousel and rows of items. HomeScreen
 * reloads the account, recent movies and series, top rated, history, recent channels and
 * favourites each time Store.rev changes. It drops empty rows and hands each row to
 * HomeRowItemContent. The item menu is driven by menuFor: rows receive the holder, and ItemMenu is
 * shown while it is set and clears it through its callback.
 */
package com.talrenia.app.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Account
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Composable
fun HomeScreen() {
    val ctx = LocalContext.current
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    val wide = isWide()
    // Favoritos, histórico e recentes mudam com o Store: as fileiras são refeitas a cada rev.
    val rev = Store.rev.intValue
    val account = remember { mutableStateOf<Account?>(null) }
    val hero = remember { mutableStateOf<List<Item>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var rows by remember { mutableStateOf(listOf<HomeRow>()) }
    val menuFor = remember { mutableStateOf<Item?>(null) }

    // The first load ends the shimmer; later loads keep the old rows on screen until the new list
    // replaces them.
    LaunchedEffect(rev) {
        account.value = Repo.account()
        val movies = Repo.recentlyAdded(Kind.VOD)
        val series = Repo.recentlyAdded(Kind.SERIES)
        // Up to four of each, so at most eight hero slides, with movies first.
        hero.value = movies.take(4) + series.take(4)
        // The hero appears once movies and series are loaded; rows are set only after the
        // top-rated query.
        loading = false
        // Only unfinished history feeds "Continuar assistindo", and each entry's fraction is
        // looked up by item key.
        val unfinished = Store.history().filter { !it.finished }
        rows = listOf(
            HomeRow("Continuar assistindo", unfinished.map { it.item },
                resumes = unfinished.associate { it.item.key to it.fraction }),
            HomeRow("Canais recentes", Store.recentLive(), live = true),
            HomeRow("Favoritos", Store.favorites()),
            HomeRow("Filmes novos", movies),
            HomeRow("Séries novas", series),
            HomeRow("Filmes mais bem avaliados", Repo.topRated(Kind.VOD)),
        ).filter { it.items.isNotEmpty() }
    }

    LazyColumn(Modifier.fillMaxSize()) {
        item { GreetingItem(account)(this) }
        item { if (loading) ShimmerPlaceholder(wide)(this) else HeroCarouselItem(wide, hero)(this) }
        // Rows are keyed by title, so titles must stay unique within the list.
        itemsIndexed(rows, key = { _, r -> r.title }) { i, r ->
            HomeRowItemContent(i, r, wide, ctx, nav, scope, menuFor)(this)
        }
    }
    // The menu is shown while an item is set; its callback clears the holder to close it.
    menuFor.value?.let { ItemMenu(it) { menuFor.value = null } }
}

/** Saudação, nome da lista e vencimento (quando a provedora informa). */
@Composable
fun Greeting(account: Account?) {
    // The hour is read on recomposition, not on a timer, so the greeting changes only when the
    // screen redraws.
    val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    // The profile name is reread only when Store.rev changes.
    val name = remember(Store.rev.intValue) { Store.current()?.name ?: "" }
    // expires is treated as Unix seconds, hence the times 1000; a value of 0 or less hides the due
    // date.
    val exp = account?.expires?.takeIf { it > 0 }
        ?.let { SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(it * 1000)) }
    Column(Modifier.padding(start = 24.dp, end = 24.dp, top = 20.dp)) {
        // Before 12 is morning, 12 to 17 is afternoon, and 18 onward is evening.
        Text(when { h < 12 -> "Bom dia"; h < 18 -> "Boa tarde"; else -> "Boa noite" },
            color = Vx.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(name + if (exp != null) " · vence em $exp" else "", color = Vx.muted, fontSize = 14.sp)
    }
}

/** Um destaque grande por vez, que avança sozinho; tocar abre o item. */
@Composable
fun HeroCarousel(items: List<Item>, wide: Boolean) {
    // With no items, nothing is drawn and no timer starts.
    if (items.isEmpty()) return
    val ctx = LocalContext.current
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    // The index resets to 0 whenever the item list changes.
    var i by remember(items) { mutableIntStateOf(0) }
    // Advances every 7 s and wraps: with 8 items, slide 7 goes back to 0. The loop ends when the
    // list changes or the carousel leaves composition.
    LaunchedEffect(items) { while (true) { delay(7000); i = (i + 1) % items.size } }
    val item = items[i]
    // A click opens the slide currently showing and also passes the whole hero list.
    FocusBox(
        Modifier.padding(24.dp).fillMaxWidth().height(if (wide) 360.dp else 220.dp),
        shape = RoundedCornerShape(22.dp), focusScale = 1.02f,
        onClick = { openItem(ctx, nav, scope, item, items) }
    ) {
        // Uses the backdrop, falling back to the logo when the backdrop is blank.
        Crossfade(item, label = "hero") { Img(it.backdrop.ifBlank { it.logo }, it.name, Modifier.fillMaxSize(), big = true) }
        Box(Modifier.fillMaxSize().background(Vx.fadeLeft))
        Column(Modifier.align(Alignment.BottomStart).padding(24.dp)) {
            Text(if (item.kind == Kind.SERIES) "Série nova" else "Filme novo", color = Vx.accent2,
                fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(item.name, color = Vx.text, fontSize = if (wide) 32.sp else 22.sp,
                fontWeight = FontWeight.Black, maxLines = 2)
            // Year and a star-prefixed rating, each left out when blank; with both blank, the line
            // is not drawn.
            val meta = listOf(item.year, if (item.rating.isBlank()) "" else "★ ${item.rating}").filter { it.isNotBlank() }
            if (meta.isNotEmpty()) Text(meta.joinToString(" · "), color = Vx.muted, fontSize = 14.sp)
        }
    }
}
