/*
 * Turns a fixed index into a no-argument callback for ui.playIndex.
 */
package com.talrenia.app.player

internal class PlayIndexAction(private val ui: PlayerUiState, private val index: Int) : () -> Unit {
    override fun invoke() { ui.playIndex(index) }
}
