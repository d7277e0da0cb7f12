/*
 * Shows a heading and a horizontally scrolling row of recommendation posters, sized for wide or
 * narrow layouts. Items are read from the shared MutableState `more` during composition, so
 * assigning a new list there recomposes the row. Tapping a poster pops the top page off nav.pages
 * and then calls openItem with the same nav, context and scope. Content extends LazyItemScope, so
 * it must be called inside a lazy list item.
 */
package com.talrenia.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrenia.app.data.Item
import kotlinx.coroutines.CoroutineScope

internal class RecommendedSection(
    private val wide: Boolean,
    private val nav: Nav,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val more: MutableState<List<Item>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionTitle(
            "Você também pode gostar",
            Modifier.padding(start = if (wide) 24.dp else 0.dp, top = 20.dp),
        )
        // Wide layouts use 48dp side padding and 140dp posters; narrow ones use 20dp and 108dp.
        LazyRow(
            contentPadding = PaddingValues(horizontal = if (wide) 48.dp else 20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Keys come from Item.key and must be unique within the list, because Compose lazy
            // layouts throw on duplicate keys.
            items(more.value, key = { it.key }) { r ->
                PosterCard(
                    r,
                    (if (wide) 140 else 108).dp,
                    onClick = {
                        // Replace the current detail page with the selected recommendation
                        nav.pages.removeAt(nav.pages.lastIndex)
                        openItem(ctx, nav, scope, r)
                    },
                )
            }
        }
    }
}
