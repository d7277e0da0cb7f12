/*
 * Long-press handler that puts its channel into the shared menuFor state as the menu target.
 */
package com.talrenia.app.ui

import androidx.compose.runtime.MutableState

import com.talrenia.app.data.Item

internal class ChannelMenuAction(
    private val item: Item,
    private val menuFor: MutableState<Item?>
) : () -> Unit {
    override fun invoke() { menuFor.value = item }
}
