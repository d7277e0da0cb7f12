/*
 * Draws the icon for the password visibility toggle from shared boolean state. It shows the
 * crossed-out eye while the password is visible and the open eye while it is hidden.
 */
package com.talrenia.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PasswordIcon(
    private val showPass: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            if (showPass.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = "Mostrar senha"
        )
    }
}
