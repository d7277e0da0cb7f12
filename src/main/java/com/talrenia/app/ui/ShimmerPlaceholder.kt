/*
 * Lazy-list item that draws a rounded box with the shimmer modifier, sized for wide or narrow
 * layouts.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

internal class ShimmerPlaceholder(private val wide: Boolean) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Modifier order matters: padding comes first, so the 24dp margin stays outside the box,
        // and clip precedes shimmer, so anything shimmer draws is cut to the 22dp corners.
        Box(Modifier.padding(24.dp).fillMaxWidth().height(if (wide) 360.dp else 220.dp).clip(RoundedCornerShape(22.dp)).shimmer())
    }
}
