/*
 * Draws the video engine setting, which shows Store.engine as a readable label and moves it to the
 * next of three values on each click.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Memory
import androidx.compose.runtime.Composable
import com.talrenia.app.data.Store

internal object EngineSettingRow {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Store.rev.intValue // read here so this row is redrawn when a setting changes
        // The keys match the values that onClick writes. Any other engine value finds no entry and
        // shows an empty subtitle.
        val label = mapOf(
            "auto" to "Automático (ExoPlayer e, se falhar, VLC)",
            "exo" to "Só ExoPlayer",
            "vlc" to "Só VLC"
        )
        // Each click moves auto to exo and exo to vlc, while vlc or any unknown value goes back to
        // auto.
        SettingRow(
            icon = Icons.Filled.Memory,
            title = "Motor de vídeo",
            sub = label[Store.engine] ?: "",
            onClick = { Store.engine = (if (Store.engine == "auto") "exo" else if (Store.engine == "exo") "vlc" else "auto") }
        )
    }
}
