/*
 * Shows a tabbed list of saved items. A row of chips sets a tab index, and that index picks which
 * slice of the store is shown: favorites filtered by kind, or the items behind the watch-history
 * entries. A non-empty slice goes to a poster grid and an empty one to an explanatory empty state.
 * The slice is recomputed whenever the store revision or the tab changes. A long-press stores a
 * menu target, and the menu stays up until its dismiss callback clears that target.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Store

/** Favorites split into Live / Movies / Series tabs plus a watch-history tab;
 *  long-press opens the item menu. */
@Composable
fun FavoritesScreen() {
    val context = LocalContext.current
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    val wide = isWide()
    // Reading Store.rev here ties this composable to store changes, and the value is also a key
    // for the remembered item list below.
    val rev = Store.rev.intValue
    // Holds the tab index 0..3, in the same order as tabs: 0–2 are favorite kinds and 3 is
    // history.
    val tab = remember { mutableIntStateOf(0) }
    var menuTarget by remember { mutableStateOf<Item?>(null) }
    val tabs = listOf("Canais", "Filmes", "Séries", "Histórico")

    // Keyed on rev and the tab index, so switching from tab 0 to tab 1 re-filters favorites to
    // VOD, while unrelated recompositions reuse the cached list.
    val items = remember(rev, tab.intValue) {
        when (tab.intValue) {
            0 -> Store.favorites().filter { it.kind == Kind.LIVE }
            1 -> Store.favorites().filter { it.kind == Kind.VOD }
            2 -> Store.favorites().filter { it.kind == Kind.SERIES }
            else -> Store.history().map { it.item }
        }
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(tabs.size) { i ->
                Chip(tabs[i], tab.intValue == i, onClick = { tab.intValue = i })
            }
        }
        // Tab 3 gets history wording and icon, and tabs 0–2 share the favorites wording.
        if (items.isEmpty()) {
            EmptyState(
                if (tab.intValue == 3) Icons.Filled.History else Icons.Filled.FavoriteBorder,
                if (tab.intValue == 3) "Nada assistido ainda" else "Sem favoritos aqui",
                if (tab.intValue == 3) "Filmes e episódios que você assistir aparecem aqui."
                else "Segure (ou aperte Menu no controle) em qualquer canal, filme ou série para favoritar.",
            )
        } else {
            // This state is remembered inside the non-empty branch, so it is dropped when the list
            // empties and the grid starts again at the top when items return.
            val grid = rememberLazyGridState()
            // openItem receives the tapped item together with the whole visible list for the
            // current tab.
            PosterGrid(items, grid, wide, onClick = { openItem(context, nav, scope, it, items) },
                onLong = { menuTarget = it })
        }
    }
    // A non-null target shows ItemMenu, and its dismiss lambda sets the target back to null, which
    // removes the menu.
    menuTarget?.let { ItemMenu(it) { menuTarget = null } }
}
