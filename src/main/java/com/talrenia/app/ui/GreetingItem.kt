/*
 * Wraps Greeting as a lazy-list item; because account.value is read during composition, the
 * greeting recomposes whenever the account changes.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talrenia.app.data.Account

internal class GreetingItem(private val account: MutableState<Account?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = Greeting(account.value)
}
