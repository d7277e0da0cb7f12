/*
 * Draws one row of an index-based lazy list of profiles, flagging the row whose id matches cur and
 * wiring its click to a ProfileClickAction.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.talrenia.app.data.Profile

internal class ListsScreenItemContent(
    private val items: List<Profile>,
    private val cur: String,
    private val nav: Nav,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this lookup throws.
        val p = items[index]
        // True only for the profile whose id equals cur exactly.
        val isCur = p.id == cur
        // Keying remember on p and nav reuses one click action across recompositions until either
        // changes.
        FocusBox(Modifier.fillMaxWidth(), focusScale = 1.02f, onClick = remember(p, nav) { ProfileClickAction(p, nav) }) {
            ProfileFocusContent(p, isCur)
        }
    }
}
