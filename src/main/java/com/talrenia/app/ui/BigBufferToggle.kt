/*
 * Draws the settings row that turns a larger playback buffer on or off, binding the shared
 * Store.bigBuffer flag to Toggle.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storage
import androidx.compose.runtime.Composable
import com.talrenia.app.data.Store

internal object BigBufferToggle {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Store.rev.intValue // read here so this row is redrawn when a setting changes
        // The subtitle states the trade-off: fewer stalls, but slower to open. This row only
        // stores the flag, writing back whatever value Toggle reports.
        Toggle(
            icon = Icons.Filled.Storage,
            title = "Memória maior (internet instável)",
            sub = "Carrega mais antes de tocar: trava menos, demora um pouco mais para abrir",
            value = Store.bigBuffer,
            onChange = { Store.bigBuffer = it }
        )
    }
}
