package com.talrenia.app.player

import androidx.compose.runtime.MutableState

import com.talrenia.app.data.Item
import com.talrenia.app.data.Repo

// Fills in the title of the programme now on air, only while none is shown yet.
internal class NowPlayingLoader(private val ch: Item, private val np: MutableState<String>) {
    suspend operator fun invoke() { 
        if(np.value.isEmpty()) { 
            // A missing programme stores an empty string, so a later call looks it up again.
            np.value = Repo.nowPlaying(ch)?.title ?: "" 
        } 
    }
}
