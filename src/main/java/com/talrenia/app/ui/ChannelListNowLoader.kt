package com.talrenia.app.ui

import androidx.compose.runtime.MutableState
import com.talrenia.app.data.Item
import com.talrenia.app.data.Program
import com.talrenia.app.data.Repo
import kotlinx.coroutines.CoroutineScope

/** Loads the programme now playing on [ch] from the repo, unless one is already held
 *  in [now]. */
class ChannelListNowLoader(
    private val ch: Item,
    private val now: MutableState<Program?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Skipping when a programme is already held avoids a repo call on each run, while a null
        // result allows a later retry.
        if (now.value == null) {
            now.value = Repo.nowPlaying(ch)
        }
    }
}
