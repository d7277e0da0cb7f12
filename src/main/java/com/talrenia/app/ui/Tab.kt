/*
 * Lists the side-menu tabs in a fixed order, each with a display label, a filled icon in `icon`
 * and an outlined icon in `iconOff`. The declaration order sets each tab's ordinal and its place
 * in `entries`, so any code that walks the tabs gets HOME first and SETTINGS last. Reordering or
 * inserting entries changes those ordinals.
 */
package com.talrenia.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarViewWeek
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.outlined.CalendarViewWeek
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

/** Abas do menu lateral. */
enum class Tab(val label: String, val icon: ImageVector, val iconOff: ImageVector) {
    /**
     * Each entry pairs a symbol's filled variant with its outlined variant; FAVS is the only entry
     * whose two icons have different names.
     */
    HOME("Início", Icons.Filled.Home, Icons.Outlined.Home),
    LIVE("TV ao vivo", Icons.Filled.LiveTv, Icons.Outlined.LiveTv),
    GUIDE("Guia", Icons.Filled.CalendarViewWeek, Icons.Outlined.CalendarViewWeek),
    MOVIES("Filmes", Icons.Filled.Movie, Icons.Outlined.Movie),
    SERIES("Séries", Icons.Filled.VideoLibrary, Icons.Outlined.VideoLibrary),
    SEARCH("Buscar", Icons.Filled.Search, Icons.Outlined.Search),
    /**
     * The off icon is the outlined border heart.
     */
    FAVS("Favoritos", Icons.Filled.Favorite, Icons.Outlined.FavoriteBorder),
    /**
     * SETTINGS is the last entry, so it has the highest ordinal.
     */
    SETTINGS("Ajustes", Icons.Filled.Settings, Icons.Outlined.Settings),
}
