/*
 * Renders a search screen where typed or dictated text runs a debounced repository search and
 * shows the hits grouped by kind, each group in its own horizontal row. Every change to query
 * restarts the keyed effect below, which waits, calls Repo.search, and, if the results stay on
 * screen long enough, records the term with Store.pushSearch. Recent searches are read from Store
 * and read again whenever Store.rev changes. Spoken text is written into query, so it follows the
 * same path as typing. Long-pressing any card sets menuFor, which shows ItemMenu until it is
 * dismissed.
 */
package com.talrenia.app.ui

import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import kotlinx.coroutines.delay

/** Pesquisa unificada com ditado por voz. */
@Composable
fun SearchScreen() {
    val ctx = LocalContext.current
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    val wide = isWide()
    // Reading intValue here subscribes this composable to Store.rev, so a change recomposes it and
    // the remember(rev) below fetches the recent list again.
    val rev = Store.rev.intValue

    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<Map<Kind, List<Item>>>(emptyMap()) }
    var busy by remember { mutableStateOf(false) }
    var menuFor by remember { mutableStateOf<Item?>(null) }
    val recent = remember(rev) { Store.recentSearches() }
    val focus = remember { FocusRequester() }

    val recogLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { r ->
        if (r.resultCode == android.app.Activity.RESULT_OK) {
            // Only the first recognized candidate is used. Setting query restarts the search
            // effect just as typing does. A cancelled or failed recognition leaves query
            // unchanged.
            r.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                ?.firstOrNull()?.let { query = it }
        }
    }
    val recogIntent = remember {
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR")
            putExtra(RecognizerIntent.EXTRA_PROMPT, "Fale o nome do canal, filme ou série")
        }
    }
    // Checked once, at first composition. If no activity handles speech recognition, the mic
    // button is not shown.
    val hasMic = remember { recogIntent.resolveActivity(ctx.packageManager) != null }

    // Busca com debounce + memória do que renderizou resultado
    LaunchedEffect(query) {
        // A query shorter than two characters after trimming clears the results and never reaches
        // Repo.search; for example, " a " trims to "a", which has length 1.
        if (query.trim().length < 2) { results = emptyMap(); return@LaunchedEffect }
        // A new keystroke changes the effect key and cancels this coroutine, so the search runs
        // only after 350 ms with no further change.
        delay(350)
        busy = true
        results = Repo.search(query.trim())
        busy = false
        if (results.isNotEmpty()) {
            // This wait is cancelled by the next edit in the same way, so only a term whose
            // non-empty results stay visible for 1.5 s is pushed to Store.
            delay(1500)
            Store.pushSearch(query.trim())   // conta como “pesquisou de verdade”
        }
    }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 30.dp)) {
        item {
            Row(
                Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f).focusRequester(focus),
                    placeholder = { Text("Canal, filme, série...") },
                    leadingIcon = { Icon(Icons.Filled.Search, null) },
                    trailingIcon = {
                        if (query.isNotEmpty()) IconButton(onClick = { query = "" }) {
                            Icon(Icons.Filled.Close, null)
                        }
                    },
                    singleLine = true
                )
                if (hasMic) {
                    Spacer(Modifier.width(10.dp))
                    FilledIconButton(
                        onClick = { runCatching { recogLauncher.launch(recogIntent) } },
                        Modifier.size(56.dp)
                    ) { Icon(Icons.Filled.Mic, "Falar") }
                }
            }
            if (busy) LinearProgressIndicator(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                color = Vx.accent2
            )
        }

        // Sem digitação ainda: mostra as pesquisas recentes
        if (query.isBlank() && recent.isNotEmpty()) {
            item { SectionTitle("Pesquisas recentes") }
            item {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(recent.size) { i ->
                        val s = recent[i]
                        Chip(s, icon = Icons.Filled.History) { query = s }
                    }
                }
            }
        }

        // During the 350 ms debounce, results still holds the previous search, so this empty state
        // can also appear briefly when that earlier search found nothing.
        if (query.trim().length >= 2 && !busy && results.isEmpty()) {
            item { EmptyState(Icons.Filled.Search, "Nada encontrado", "Tente outro termo, ou use o microfone.") }
        }

        results.forEach { (kind, list) ->
            item(key = kind.name) {
                SectionTitle("${kindLabel(kind)} (${list.size})")
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Lazy item keys must be unique within a row, so two items with the same key
                    // in one list would break this row.
                    items(list.size, key = { list[it].key }) { i ->
                        val it = list[i]
                        // LIVE items use ChannelCard and every other kind uses PosterCard. Wide
                        // layouts get larger cards: 200 dp instead of 160 dp for channels, 140 dp
                        // instead of 108 dp for posters.
                        if (kind == Kind.LIVE) {
                            ChannelCard(it, "", 0f,
                                if (wide) 200.dp else 160.dp,
                                { openItem(ctx, nav, scope, it, list) },
                                onLong = { menuFor = it })
                        } else {
                            PosterCard(it, if (wide) 140.dp else 108.dp,
                                { openItem(ctx, nav, scope, it, list) },
                                onLong = { menuFor = it })
                        }
                    }
                }
            }
        }
    }

    // The menu is drawn outside the LazyColumn whenever menuFor is non-null, and its dismiss
    // callback sets it back to null.
    menuFor?.let { ItemMenu(it) { menuFor = null } }

    // Keyed on Unit, so this runs once when the screen enters composition. Focus goes to the text
    // field only on non-TV devices, and runCatching absorbs any exception from requestFocus.
    LaunchedEffect(Unit) { if (!rememberIsTvStatic(ctx)) runCatching { focus.requestFocus() } }
}

/**
 * Despite its name, this remembers nothing; it calls isTvDevice on each invocation.
 */
private fun rememberIsTvStatic(ctx: Context): Boolean = ctx.isTvDevice()
