package com.talrenia.app.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Colours are 0xAARRGGBB literals, and the leading FF makes each one fully opaque. Both gradients
 * below are built from bg, so they blend into the background exactly.
 */
object Vx {
    val bg = Color(0xFF0e0f13)
    val panel = Color(0xFF16181e)
    val card = Color(0xFF1c1f27)
    val line = Color(0xFF2b2f3a)
    val text = Color(0xFFf2f3f5)
    val muted = Color(0xFFa3a8b3)
    val accent = Color(0xFFc1121f)
    val accent2 = Color(0xFFe5484d)
    val ok = Color(0xFF2fb67c)
    val warn = Color(0xFFe8a33d)

    /** Degradê inferior, de transparente para o fundo. */
    val fadeBottom = Brush.verticalGradient(listOf(Color.Transparent, bg))

    /** Degradê horizontal, do fundo à esquerda para transparente à direita. */
    val fadeLeft = Brush.horizontalGradient(
        listOf(bg, bg.copy(alpha = 0.85f), Color.Transparent),
    )
}
