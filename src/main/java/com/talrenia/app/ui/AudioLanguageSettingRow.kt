package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.runtime.Composable
import com.talrenia.app.data.Store

internal object AudioLanguageSettingRow {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Store.rev.intValue // read here so this row is redrawn when a setting changes
        // List order sets the tap cycle: pt → en → es → pt.
        val langs = listOf(
            "pt" to "Português",
            "en" to "Inglês",
            "es" to "Espanhol"
        )
        val label = langs.firstOrNull { it.first == Store.preferredAudio }
        // An unknown code is shown as Português. The next tap stores "pt", so the label does not
        // change on that tap.
        val subtitle: String = label?.second ?: "Português"
        SettingRow(
            icon = Icons.Filled.RecordVoiceOver,
            title = "Áudio preferido",
            sub = subtitle,
            onClick = {
                // An unknown code gives -1 here, so cycling restarts at the first language
                val i = langs.indexOfFirst { it.first == Store.preferredAudio }
                Store.preferredAudio = langs[(i + 1) % langs.size].first
            }
        )
    }
}
