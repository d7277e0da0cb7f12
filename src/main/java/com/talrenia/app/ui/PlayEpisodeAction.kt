/*
 * Wraps playback of one episode as a no-argument function object; each time it is invoked, it
 * launches playEpisode in a new coroutine on the given scope.
 */
package com.talrenia.app.ui

import android.content.Context
import com.talrenia.app.data.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PlayEpisodeAction(val scope: CoroutineScope, val context: Context, val episode: Item) : () -> Unit {
    override fun invoke() {
        scope.launch { playEpisode(context, episode) }
    }
}
