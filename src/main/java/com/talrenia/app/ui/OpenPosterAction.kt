/*
 * Poster-card click handler making the same openItem call as the channel action: its item plus the
 * row's full item list.
 */
package com.talrenia.app.ui

import android.content.Context

import com.talrenia.app.data.Item

import kotlinx.coroutines.CoroutineScope

internal class OpenPosterAction(
    private val ctx: Context,
    private val nav: Nav,
    private val scope: CoroutineScope,
    private val item: Item,
    private val row: HomeRow
) : () -> Unit {
    override fun invoke() { openItem(ctx, nav, scope, item, row.items) }
}
