/*
 * Root composable that draws AppRoot inside VoxTheme, so the whole tree uses that theme.
 */
package com.talrenia.app

import androidx.compose.runtime.Composable
import com.talrenia.app.ui.AppRoot
import com.talrenia.app.ui.VoxTheme

@Composable
fun TalreNiaApp() {
    VoxTheme { AppRoot() }
}
