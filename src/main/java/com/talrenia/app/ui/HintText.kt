/*
 * Shows a hint message as an object that fits composable content slots taking an
 * AnimatedVisibilityScope. The text comes from shared mutable state.
 */
package com.talrenia.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class HintText(
    private val hint: MutableState<String>,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Reading hint.value here ties recomposition to the state, so setting a new hint elsewhere
        // redraws this text.
        Text(
            hint.value,
            modifier = Modifier.padding(top = 6.dp),
            color = Vx.ok,
            fontSize = 13.sp
        )
    }
}
