/*
 * Channel-card click handler that calls openItem with its item and all of the row's items, plus
 * context, nav and scope.
 */
package com.talrenia.app.ui

import android.content.Context

import com.talrenia.app.data.Item

import kotlinx.coroutines.CoroutineScope

internal class OpenChannelAction(
    private val ctx: Context,
    private val nav: Nav,
    private val scope: CoroutineScope,
    private val item: Item,
    private val row: HomeRow
) : () -> Unit {
    override fun invoke() { openItem(ctx, nav, scope, item, row.items) }
}
