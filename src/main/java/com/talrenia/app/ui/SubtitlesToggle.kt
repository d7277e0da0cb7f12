/*
 * Draws the settings row that turns subtitles on or off, binding the shared Store.subtitlesOn flag
 * to Toggle.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.runtime.Composable
import com.talrenia.app.data.Store

internal object SubtitlesToggle {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Store.rev.intValue // read here so this row is redrawn when a setting changes
        // Toggle receives the current flag as value, and onChange writes the new value straight
        // back to Store.subtitlesOn.
        Toggle(
            icon = Icons.Filled.ClosedCaption,
            title = "Legendas ligadas",
            sub = "Liga legendas em português quando existirem",
            value = Store.subtitlesOn,
            onChange = { Store.subtitlesOn = it }
        )
    }
}
