/*
 * Builds the app's top-level Compose shell. AppRoot reads Store.rev to re-fetch the current
 * profile, hands it to Repo, and shows a login screen while there is none. Once a profile exists,
 * it creates one Nav, publishes it through LocalNav and currentNav, and routes the device back
 * button to it. It then picks a wide layout with a focus-driven side rail or a phone layout with a
 * header and bottom bar. Both layouts draw nav.tab through TabContent, with the top entry of
 * nav.pages drawn above them.
 */
package com.talrenia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store
import com.talrenia.app.update.AvisoAtualizacao

/**
 * With no provider, readers get a fresh Nav() of their own. Inside AppRoot's provider they get the
 * single remembered nav instead.
 */
val LocalNav = staticCompositionLocalOf { Nav() }

// Nav atual, acessível fora da composição
var currentNav: Nav? = null

/**
 * Entry composable. The profile decides between login and the shell, and the shell then chooses
 * phone or wide layout on every composition.
 */
@Composable
fun AppRoot() {
    // Reading intValue subscribes this composition to Store.rev. Each bump recomposes here, and
    // because rev is the remember key, it runs Store.current() again.
    val rev = Store.rev.intValue
    val profile = remember(rev) { Store.current() }
    // Keyed on profile, so Repo.use runs once per distinct profile value, including null. It is
    // cancelled and started again whenever the profile changes.
    LaunchedEffect(profile) { Repo.use(profile) }
    // Composed before the login check, so it is present on both the login screen and the main
    // shell.
    AvisoAtualizacao()
    // This early return sits before the Nav is remembered. Going from no profile back to a profile
    // therefore composes that slot anew and yields a fresh Nav.
    if (profile == null) { LoginScreen(null, true) {}; return }

    // Remembered once per stay in the main shell, so the tab and open pages survive recompositions
    // and changes between wide and phone layout.
    val nav = remember { Nav() }
    // Reassigned on every recomposition, but always with the same remembered instance.
    currentNav = nav
    CompositionLocalProvider(LocalNav provides nav) {
        // botão voltar do aparelho aciona nav.back() enquanto há páginas abertas ou outra aba
        BackHandler(enabled = nav.pages.isNotEmpty() || nav.tab != Tab.HOME) { nav.back() }
        Box(Modifier.fillMaxSize().background(Vx.bg)) {
            // Both shells share nav, so switching layouts keeps the tab. The AnimatedContent after
            // this is drawn later in the Box, so it sits above the shell. Its target is null when
            // no page is open, and during the exit animation PageRoot is called with null for the
            // entering side.
            if (isWide()) WideShell(nav) else PhoneShell(nav)
            // sobreposição de página com zoom suave (abre expandindo do centro)
            AnimatedContent(
                targetState = nav.pages.lastOrNull(),
                transitionSpec = {
                    (fadeIn(tween(260)) + scaleIn(tween(260), initialScale = 0.96f))
                        .togetherWith(fadeOut(tween(180)))
                },
                label = "page"
            ) { p -> PageRoot(nav, p) }
        }
    }
}

// cada tela rola por conta própria; o rodapé "TalreNia" fica fixo abaixo dela
@Composable private fun TabContent(tab: Tab) {
    // The Column fills its parent, so the weighted AnimatedContent gets whatever height the footer
    // leaves (its 12sp text plus 40dp of vertical padding). The slide starts 1/24 of the height
    // below: for a 960px tab that is 40px.
    Column(Modifier.fillMaxSize()) {
        // troca de aba: fade + leve deslize vertical. The screens are lazy lists and grids that
        // scroll themselves (an outer vertical scroll would give them an unbounded height), so the
        // tab takes the height above the footer; ShellContent draws each tab's screen.
        AnimatedContent(
            targetState = tab,
            modifier = Modifier.weight(1f),
            transitionSpec = {
                (fadeIn(tween(220)) + slideInVertically(tween(260)) { it / 24 })
                    .togetherWith(fadeOut(tween(120)))
            },
            label = "tab",
            content = ShellContent.tabScreen
        )
        // The footer sits below the tab's screen and stays in view.
        Box(Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
            Text("TalreNia", color = Vx.muted, fontSize = 12.sp)
        }
    }
}

/* ---------------- tablet/TV/PC (mesma cor do celular) ----------------
   Rail MINIMALISTA: só ícones; ao FOCAR expande revelando os rótulos. */
@Composable private fun WideShell(nav: Nav) {
    // True while the rail column or any of its descendants holds focus. It drives both the width
    // and the label visibility.
    var railFocused by remember { mutableStateOf(false) }
    // Springs between the collapsed 84dp and the expanded 230dp. The content Box beside the rail
    // is weighted, so it narrows and widens as this animates.
    val railW by animateDpAsState(
        targetValue = if (railFocused) 230.dp else 84.dp,
        animationSpec = spring(stiffness = 500f),
        label = "rail"
    )
    // Attached only to the HOME item. When WideShell first enters composition, the LaunchedEffect
    // at the end requests focus on it. runCatching swallows the exception thrown if the requester
    // is not attached yet.
    val firstRailItem = remember { FocusRequester() }
    Row(Modifier.fillMaxSize()) {
        // onFocusChanged sits on the whole column, so moving focus between items keeps hasFocus
        // true and the rail stays expanded.
        Column(
            Modifier
                .fillMaxHeight()
                .width(railW)
                .background(Vx.panel)
                .padding(horizontal = 12.dp, vertical = 22.dp)
                .onFocusChanged { railFocused = it.hasFocus },
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // marca compacta: quadrado arredondado + texto (texto só com o menu expandido)
            Row(
                Modifier.padding(start = 8.dp, end = 0.dp, bottom = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    Modifier.size(42.dp).clip(RoundedCornerShape(11.dp)).background(Vx.accent),
                    contentAlignment = Alignment.Center
                ) {
                    Text("V", color = Color.White, fontWeight = FontWeight.Black, fontSize = 24.sp)
                }
                // The title is composed only while the rail is expanded. It collapses again when
                // focus leaves the rail.
                AnimatedVisibility(visible = railFocused, content = ShellContent.railTitle)
            }
            // Every Tab entry gets a rail item, unlike the phone layout, which splits tabs between
            // the header and the bottom bar.
            Tab.entries.forEach { t ->
                val selected = nav.tab == t
                // foco no item abre a aba
                FocusBox(
                    Modifier
                        .fillMaxWidth()
                        .then(if (t == Tab.HOME) Modifier.focusRequester(firstRailItem) else Modifier),
                    onFocus = { if (it) nav.setTab(t) },
                    onClick = { nav.setTab(t) },
                    focusScale = 1.04f
                ) { focused ->
                    Row(
                        Modifier.fillMaxWidth().height(52.dp)
                            .background(when {
                                // a aba em foco fica toda com a cor de destaque
                                focused -> Vx.accent
                                // Focus wins over selection. Once focus leaves the rail, only the
                                // current tab keeps a background.
                                selected -> Vx.line
                                else -> Color.Transparent
                            })
                            .padding(horizontal = 18.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // só ícones; ícone FILLED quando ativada ou em foco, OUTLINED fora
                        Icon(if (selected || focused) t.icon else t.iconOff, t.label,
                            Modifier.size(26.dp),
                            tint = if (selected || focused) Color.White else Vx.muted)
                        // rótulo visível só quando o menu está expandido
                        AnimatedVisibility(visible = railFocused) {
                            // The two leading spaces in the string form the gap between icon and
                            // label.
                            Text("  ${t.label}",
                                color = if (selected || focused) Color.White else Vx.muted,
                                fontWeight = if (selected || focused) FontWeight.SemiBold else FontWeight.Medium,
                                maxLines = 1, fontSize = 17.sp)
                        }
                    }
                }
            }
        }
        // Gets the width the animated rail leaves and draws the same tab content as the phone
        // layout.
        Box(Modifier.weight(1f).fillMaxHeight()) { TabContent(nav.tab) }
    }
    // ao abrir: foca a 1ª aba do menu
    LaunchedEffect(Unit) { runCatching { firstRailItem.requestFocus() } }
}

/* ---------------- celular ----------------
   Cabeçalho: ícone colorido + nome + busca, favoritos e ajustes.
   Rodapé fixo = menu com as abas principais. */
@Composable private fun PhoneShell(nav: Nav) {
    // Only these five tabs appear in the bottom bar. SEARCH, FAVS and SETTINGS are reached through
    // the header buttons instead.
    val main = listOf(Tab.HOME, Tab.LIVE, Tab.GUIDE, Tab.MOVIES, Tab.SERIES)
    // Scaffold's pad covers the top and bottom bar heights, so TabContent lays out between them.
    Scaffold(
        containerColor = Vx.bg,
        topBar = {
            Row(Modifier.statusBarsPadding().fillMaxWidth().padding(start = 18.dp, top = 6.dp, end = 6.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(32.dp).clip(RoundedCornerShape(9.dp)).background(Vx.accent),
                    contentAlignment = Alignment.Center) {
                    Text("V", color = Color.White, fontWeight = FontWeight.Black, fontSize = 18.sp)
                }
                // weight(1f) takes the spare width, which pushes the three icon buttons to the
                // right end of the header.
                Text("  TalreNia", color = Vx.text, fontWeight = FontWeight.Bold, fontSize = 19.sp,
                    modifier = Modifier.weight(1f))
                // Each header button shows a filled icon and its highlight tint only while its own
                // tab is current. It falls back to the outlined icon otherwise.
                IconButton(onClick = { nav.setTab(Tab.SEARCH) }) {
                    Icon(if (nav.tab == Tab.SEARCH) Icons.Filled.Search else Icons.Outlined.Search,
                        "Buscar", tint = if (nav.tab == Tab.SEARCH) Color.White else Vx.text)
                }
                IconButton(onClick = { nav.setTab(Tab.FAVS) }) {
                    // Favorites is highlighted with a different tint than Search and Settings use.
                    Icon(if (nav.tab == Tab.FAVS) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                        "Favoritos", tint = if (nav.tab == Tab.FAVS) Vx.accent2 else Vx.text)
                }
                IconButton(onClick = { nav.setTab(Tab.SETTINGS) }) {
                    Icon(if (nav.tab == Tab.SETTINGS) Icons.Filled.Settings else Icons.Outlined.Settings,
                        "Personalizações", tint = if (nav.tab == Tab.SETTINGS) Color.White else Vx.text)
                }
            }
        },
        bottomBar = {
            NavigationBar(containerColor = Vx.panel) {
                // When the current tab is one of the header tabs, none of these items is selected.
                main.forEach { t ->
                    NavigationBarItem(
                        selected = nav.tab == t,
                        onClick = { nav.setTab(t) },
                        icon = { Icon(if (nav.tab == t) t.icon else t.iconOff, t.label, Modifier.size(24.dp)) },
                        label = { Text(t.label, maxLines = 1) }
                    )
                }
            }
        }
    ) { pad -> Box(Modifier.padding(pad).fillMaxSize()) { TabContent(nav.tab) } }
}
