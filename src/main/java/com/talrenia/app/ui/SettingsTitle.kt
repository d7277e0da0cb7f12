/*
 * Draws the bold 26 sp "Ajustes" heading of the settings list. It reads no Store value, so a
 * setting change gives it no reason to redraw.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object SettingsTitle {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Text(
            text = "Ajustes",
            color = Vx.text,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
