/*
 * Holds two composable lambdas for an animated shell: one picks the screen for the current Tab as
 * AnimatedContent content, and the other draws the app title as AnimatedVisibility content.
 */
package com.talrenia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Kind

internal object ShellContent {
  // Content of the animated tab area: one screen per tab
  val tabScreen: @Composable() (AnimatedContentScope.(Tab) -> Unit) =
          @Composable fun AnimatedContentScope.(t: Tab) {
    when (t) {
        Tab.HOME -> HomeScreen()
        Tab.LIVE -> LiveScreen()
        Tab.GUIDE -> GuideScreen()
        // Movies and Series share one catalog screen, told apart only by the Kind passed in.
        Tab.MOVIES -> CatalogScreen(Kind.VOD)
        Tab.SERIES -> CatalogScreen(Kind.SERIES)
        Tab.SEARCH -> SearchScreen()
        Tab.FAVS -> FavoritesScreen()
        Tab.SETTINGS -> SettingsScreen()
    }
  }

  // App title shown while the side bar is visible
  val railTitle: @Composable() (AnimatedVisibilityScope.() -> Unit) =
          @Composable fun AnimatedVisibilityScope.() {
    // The leading spaces in the string offset the title, since no padding modifier is applied.
    Text("  TalreNia", color = Vx.text, fontSize = 20.sp,
        fontWeight = FontWeight.Bold)
  }
}
