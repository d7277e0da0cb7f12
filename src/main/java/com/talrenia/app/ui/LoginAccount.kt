/*
 * Fetches the account with trimmed user and password, returning any thrown exception as failure.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Account
import com.talrenia.app.data.Xtream

internal fun xtreamCheck(
    srv: String,
    user: String,
    pass: String,
): Result<Account> = runCatching { Xtream(srv, user.trim(), pass.trim()).account() }
