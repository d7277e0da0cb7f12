/*
 * Draws the settings row that turns automatic playback of the next episode on or off, binding the
 * shared Store.autoNext flag to Toggle.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.runtime.Composable
import com.talrenia.app.data.Store

internal object AutoNextToggle {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Store.rev.intValue // read here so this row is redrawn when a setting changes
        // Toggle receives the current flag as value, and onChange writes the new value straight
        // back to Store.autoNext.
        Toggle(
            icon = Icons.Filled.SkipNext,
            title = "Próximo episódio automático",
            sub = "Começa o próximo episódio sozinho no fim",
            value = Store.autoNext,
            onChange = { Store.autoNext = it }
        )
    }
}
