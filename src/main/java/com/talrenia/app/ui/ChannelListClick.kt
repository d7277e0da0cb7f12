/*
 * Binds a fixed row index to a click callback.
 */
package com.talrenia.app.ui

class ChannelListClick(
    private val onClick: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = onClick(index)
}
