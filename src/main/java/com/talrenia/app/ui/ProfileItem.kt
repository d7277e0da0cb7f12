package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talrenia.app.data.Profile

/** A linha de ListsScreenItemContent para a lista p. */
@Composable
internal fun LazyItemScope.ProfileItem(profiles: List<Profile>, currentId: String?, nav: Nav, p: Profile) =
    ListsScreenItemContent(profiles, currentId ?: "", nav)(this, profiles.indexOf(p))
