/*
 * Shows an error message as an object that fits composable content slots taking an
 * AnimatedVisibilityScope. The message comes from shared mutable state that other code updates.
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

internal class ErrorText(
    private val error: MutableState<String>,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Reading error.value during composition subscribes this text to the state, so any change
        // to the message recomposes it.
        Text(
            error.value,
            modifier = Modifier.padding(top = 8.dp),
            color = Vx.accent2,
            fontSize = 14.sp
        )
    }
}
