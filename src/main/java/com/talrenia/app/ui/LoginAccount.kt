package com.talrenia.app.ui

import androidx.compose.runtime.MutableState
import com.talrenia.app.data.Account
import com.talrenia.app.data.Xtream

/**
 * Trims both credentials, and returns any exception from the request as a failed Result.
 */
private fun loginAccount(
    srv: String,
    user: MutableState<String>,
    pass: MutableState<String>,
): Result<Account> = runCatching { Xtream(srv, user.value.trim(), pass.value.trim()).account() }
