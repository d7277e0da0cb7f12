/*
 * Shows a cloud-off empty state with a fixed heading and the current text of a shared mutable
 * error state.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ErrorStateItem(
    private val error: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reads error.value here so the message recomposes when it changes.
        EmptyState(Icons.Filled.CloudOff, "Não carregou", error.value)
    }
}
