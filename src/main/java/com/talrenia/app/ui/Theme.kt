/*
 * Wraps Compose content in a Material 3 dark color scheme built from the Vx palette, so components
 * that read MaterialTheme.colorScheme get those colors.
 */
package com.talrenia.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun VoxTheme(content: @Composable () -> Unit) {
    // Color roles not set here keep the darkColorScheme defaults.
    val colors = darkColorScheme(
        primary = Vx.accent,
        onPrimary = Color.White,
        secondary = Vx.accent2,
        background = Vx.bg,
        onBackground = Vx.text,
        surface = Vx.panel,
        onSurface = Vx.text,
        surfaceVariant = Vx.card,
        onSurfaceVariant = Vx.muted,
        outline = Vx.line,
    )
    MaterialTheme(colorScheme = colors, content = content)
}
