/*
 * Delegates next-episode playback directly to playEpisode with the same arguments.
 */
package com.talrenia.app.ui

import android.content.Context
import com.talrenia.app.data.Item

private suspend fun playNextEpisode(ctx: Context, nextEp: Item) = playEpisode(ctx, nextEp)
