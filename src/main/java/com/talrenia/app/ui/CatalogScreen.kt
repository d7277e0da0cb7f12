/*
 * Shows a catalog screen for one content kind: a row of category chips, sort chips with a search
 * field, and a poster grid. Two effects chain through shared state. The first rebuilds the
 * category list and picks a default category. The second reacts to the chosen category's id and
 * loads its items from Repo. A remembered derivation then filters and sorts those items into the
 * list that the grid, the count and the empty state all read. PosterGrid draws that list, adding a
 * resume fraction from the Store history.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.SortByAlpha
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Category
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store

/**
 * Grelha de conteúdo do tipo [kind], com categorias, pesquisa e ordenação.
 */
@Composable
fun CatalogScreen(kind: Kind) {
    val context = LocalContext.current
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    val wide = isWide()
    // Reading this state value here makes the screen recompose when it changes, and it keys the
    // category effect below.
    val rev = Store.rev.intValue // chave para recarregar as categorias

    var cats by remember { mutableStateOf(listOf<Category>()) }
    var cat by remember(kind) { mutableStateOf<Category?>(null) }
    var items by remember { mutableStateOf(listOf<Item>()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    // The sort codes are matched by the sort chips and by the when in the shown block, so all
    // three must agree.
    var sort by remember { mutableStateOf(0) } // 0 recentes, 1 A-Z, 2 nota
    var filter by remember { mutableStateOf("") }
    var pinFor by remember { mutableStateOf<Category?>(null) }
    var selected by remember { mutableStateOf<Item?>(null) }
    val grid = androidx.compose.foundation.lazy.grid.rememberLazyGridState()

    // Recarrega as categorias quando muda o tipo, o perfil ou a revisão.
    val profile = Repo.profile
    LaunchedEffect(kind, profile, rev) {
        cats = listOf(Category("__all", "Todos", kind)) + runCatching { Repo.visibleCategories(kind) }.getOrDefault(emptyList())
        if (cat == null) cat = cats.first()
    }

    val currentCat = cat
    // Keyed on the category id rather than the object, so a freshly built Category with the same
    // id does not reload.
    LaunchedEffect(kind, currentCat?.id) {
        val c = cat ?: return@LaunchedEffect
        loading = true; error = ""
        // "__all" is sent to Repo.items as a null category id. On failure, error holds the
        // friendly message and items becomes empty.
        items = runCatching { Repo.items(kind, if (c.id == "__all") null else c.id) }
            .onFailure { error = friendly(it) }
            .getOrDefault(emptyList())
        loading = false
        // Returns the grid to the first item after each load, so a new category does not open at
        // the old scroll position.
        grid.scrollToItem(0)
    }

    // Recentes ordena por data de adição quando existe; o resto é ordenado localmente.
    val shown = remember(items, sort, filter) {
        var list = items
        // Both sides are normalized and matched as substrings, so the filter normalized from
        // "ação" can match a name normalized the same way.
        if (filter.isNotBlank()) { val f = normalize(filter); list = list.filter { normalize(it.name).contains(f) } }
        when (sort) {
            1 -> list.sortedBy { normalize(it.name) }
            // Ratings that do not parse count as 0.0, so "8.1" comes before "7" and both come
            // before "abc".
            2 -> list.sortedByDescending { it.rating.toDoubleOrNull() ?: 0.0 }
            else -> if (list.any { it.added > 0 }) list.sortedByDescending { it.added } else list
        }
    }

    // The when below checks loading first, then error, then an empty list, so a failed load shows
    // the error and not "Nada aqui".
    Column(Modifier.fillMaxSize()) {
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(cats, key = { it.id }) { c ->
                Chip(c.name, cat?.id == c.id, if (Repo.isAdult(c.name)) Icons.Filled.Lock else null) {
                    // A PIN-guarded category only opens the dialog. The selection changes later in
                    // PinDialog's onOk, and that path leaves the filter unchanged.
                    if (needsPin(c.name)) pinFor = c else { cat = c; filter = "" }
                }
            }
        }
        // Ordenação, pesquisa e contagem.
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Chip("Recentes", sort == 0, Icons.Filled.NewReleases) { sort = 0 }
            Chip("A-Z", sort == 1, Icons.Filled.SortByAlpha) { sort = 1 }
            Chip("Nota", sort == 2, Icons.Filled.Star) { sort = 2 }
            // TV gets no search field. The Spacer takes the same weight, so the count stays at the
            // end of the row.
            if (!rememberIsTv()) OutlinedTextField(filter, { filter = it }, placeholder = { Text("Pesquisar") }, singleLine = true, modifier = Modifier.weight(1f).height(52.dp))
            else Spacer(Modifier.weight(1f))
            // The count uses the filtered, sorted list, so it shrinks as the search text narrows
            // the results.
            Text("${shown.size} ${kindLabel(kind).lowercase()}", color = Vx.muted, fontSize = 13.sp)
        }
        Spacer(Modifier.height(6.dp))

        when {
            loading -> LazyVerticalGrid(GridCells.Adaptive(if (wide) 150.dp else 108.dp), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Shows 18 fixed placeholders in the same adaptive column layout as the real grid.
                items(18) { Placeholder() }
            }
            error.isNotEmpty() -> EmptyState(Icons.Filled.CloudOff, "Não carregou", error)
            shown.isEmpty() -> EmptyState(Icons.Filled.Movie, "Nada aqui", "Nenhum item nesta categoria.")
            else -> PosterGrid(shown, grid, wide, onClick = { item -> openItem(context, nav, scope, item, shown) }, onLong = { selected = it })
        }
    }

    // These dialogs come after the Column, so they draw over the screen while their state is
    // non-null.
    selected?.let { sel -> ItemMenu(sel, onDismiss = { selected = null }) }
    // Dismissing the dialog only clears pinFor and keeps the previous category.
    pinFor?.let { c -> PinDialog(onOk = { cat = c; pinFor = null }, onDismiss = { pinFor = null }) }
}

/** A regra do chip de categoria: PIN primeiro para nomes adultos, senão seleciona e limpa o filtro. */
internal fun selectCat(pinFor: MutableState<Category>, cat: MutableState<Category>, filter: MutableState<String>, c: Category) {
    // Uses the same rule as the chip click inside CatalogScreen, written against MutableState
    // holders instead of delegated variables.
    if (needsPin(c.name)) pinFor.value = c else { cat.value = c; filter.value = "" }
}

/**
 * Draws posters in an adaptive grid, 150 dp wide on wide layouts and 108 dp otherwise. Clicks and
 * long presses are forwarded with the tapped item. Each poster's progress is looked up by item key
 * in a map built from Store.history(), which is rebuilt only when Store.rev changes. Items with no
 * history entry get 0f. With associate, a key that appears twice in the history keeps its last
 * fraction.
 */
@Composable
fun PosterGrid(list: List<Item>, state: androidx.compose.foundation.lazy.grid.LazyGridState, wide: Boolean, onClick: (Item) -> Unit, onLong: (Item) -> Unit) {
    // Cada poster vê a sua barra de progresso (retomar) a partir do histórico.
    val rev = Store.rev.intValue
    val resumes = remember(rev) { Store.history().associate { it.item.key to (it.fraction) } }
    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (wide) 150.dp else 108.dp),
        state = state,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        items(list, key = { it.key }) { item ->
            val posterW = if (wide) 150.dp else 108.dp
            PosterCard(item, posterW, onClick = { onClick(item) }, progress = resumes[item.key] ?: 0f, onLong = { onLong(item) })
        }
    }
}
