/*
 * Draws the open page, if any, on an opaque full-size background over the tab content, choosing
 * the screen by page type.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Página aberta sobre a aba; cobre o shell inteiro. Sem página, nada. */
@Composable
fun PageRoot(nav: Nav, page: Page?) {
    if (page == null) return
    Box(Modifier.fillMaxSize().background(Vx.bg)) {
        when (page) {
            is Page.Movie -> MovieScreen(page.item)
            is Page.Show -> ShowScreen(page.item)
            is Page.Login -> LoginScreen(page.editId, false) { nav.back() }
            Page.Lists -> ListsScreen()
        }
    }
}
