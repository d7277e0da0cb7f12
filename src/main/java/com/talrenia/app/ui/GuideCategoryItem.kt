/*
 * Renders the category at index i as a chip in a lazy list, showing it selected when its id
 * matches catState's id, and routes taps into one of two shared states.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talrenia.app.data.Category

private class GuideCategoryItem(
    private val items: List<Category>,
    private val catState: MutableState<Category?>,
    private val pinForState: MutableState<Category?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val cat = items[i]
        Chip(
            cat.name,
            catState.value?.id == cat.id,
            onClick = {
                if (needsPin(cat.name)) pinForState.value = cat
                else catState.value = cat
            },
        )
    }
}
