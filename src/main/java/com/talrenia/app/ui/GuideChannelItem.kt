/*
 * Draws the guide row for the channel at index i of a lazy list. It hands GuideRow the layout
 * sizes plus the window start and current time, read from shared states, so the row recomposes
 * when either changes.
 */
package com.talrenia.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.talrenia.app.data.Item
import com.talrenia.app.data.Program
import com.talrenia.app.player.PlayQueue

// Item content for one channel row of the guide.
private class GuideChannelItem(
    private val items: List<Item>,
    private val chW: Dp,
    private val areaW: Dp,
    private val win: Long,
    private val dpPerSec: Float,
    private val ctx: Context,
    private val winStartState: MutableLongState,
    private val nowState: MutableLongState,
    private val pickedState: MutableState<Pair<Item, Program?>?>,
    private val channelsState: MutableState<List<Item>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val c = items[i]
        // Picking a program stores it paired with this row's channel in pickedState.
        GuideRow(
            c, chW, areaW, winStartState.longValue, win, dpPerSec,
            nowState.longValue,
            { pickedState.value = c to it },
            {
                // The index comes from items but is applied to whatever list channelsState holds
                // at tap time.
                PlayQueue.open(ctx, channelsState.value, i)
            },
        )
    }
}
