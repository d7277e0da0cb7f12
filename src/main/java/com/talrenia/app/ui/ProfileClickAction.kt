/*
 * Click handler for a saved list: makes it current in Store, points Repo at it, then goes back.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Profile
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store

internal class ProfileClickAction(
    private val p: Profile,
    private val nav: Nav,
) : () -> Unit {
    /** Torna a lista atual e volta. */
    override fun invoke() { Store.setCurrent(p.id); Repo.use(p); nav.back() }
}
