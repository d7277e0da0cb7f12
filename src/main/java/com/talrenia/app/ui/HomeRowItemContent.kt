package com.talrenia.app.ui

import android.content.Context

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.talrenia.app.data.Item

import kotlinx.coroutines.CoroutineScope

/**
 * Renders one home row. A long press writes the card's item into the shared menuFor state.
 */
internal class HomeRowItemContent(
    private val index: Int,
    private val row: HomeRow,
    private val wide: Boolean,
    private val context: Context,
    private val nav: Nav,
    private val scope: CoroutineScope,
    private val menuFor: MutableState<Item?>,
) {
    /**
     * Fade time grows 80 ms per row: row 0 fades over 300 ms and row 3 over 540 ms, while the
     * slide always takes 400 ms.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Rows fade in staggered by their index and slide in from a tenth of their width.
        val enter = fadeIn(tween(index * 80 + 300)) + slideInHorizontally(tween(400)) { it / 10 }
        AnimatedVisibility(true, enter = enter) {
            Column {
                SectionTitle(row.title)
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Item keys must be unique within the row, since LazyRow rejects duplicate
                    // keys.
                    itemsIndexed(
                        items = row.items,
                        key = { _, it -> it.key }
                    ) { i, _ ->
                        IndexedItemContent(row.items, row, wide, context, nav, scope, menuFor)(this, i)
                    }
                }
            }
        }
    }
}
