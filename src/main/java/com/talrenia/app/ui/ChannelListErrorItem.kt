/*
 * Renders a list row that shows the load error beneath a cloud-off icon through EmptyState.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.runtime.Composable

/** Channel list row that shows the load error. */
class ChannelListErrorItem(private val error: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The title is fixed, and only the body text varies with error.
        EmptyState(Icons.Filled.CloudOff, "Não carregou", error)
    }
}
