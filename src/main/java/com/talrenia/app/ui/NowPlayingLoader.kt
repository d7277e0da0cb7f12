/*
 * Suspending loader that asks Repo for the current program only while the shared state is still
 * null.
 */
package com.talrenia.app.ui

import androidx.compose.runtime.MutableState

import com.talrenia.app.data.Item
import com.talrenia.app.data.Program
import com.talrenia.app.data.Repo

private class NowPlayingLoader(private val item: Item, private val now: MutableState<Program?>) {
    suspend operator fun invoke() { if (now.value == null) now.value = Repo.nowPlaying(item) }
}
