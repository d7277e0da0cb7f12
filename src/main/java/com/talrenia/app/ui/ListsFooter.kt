/*
 * Footer actions under the saved lists. Adding always opens a blank login page, while editing and
 * removing appear only for the profile whose id equals currentId.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrenia.app.data.Profile
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store

/** Adicionar lista; para a lista atual, editar e remover. */
@Composable
internal fun ListsFooter(nav: Nav, currentId: String?, profiles: List<Profile>) {
    val cur = profiles.find { it.id == currentId }
    Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Chip("Adicionar lista", icon = Icons.Filled.Add) { nav.open(Page.Login()) }
        if (cur != null) {
            Chip("Editar", icon = Icons.Filled.Edit) { nav.open(Page.Login(cur.id)) }
            // After removal, Repo is switched to whatever Store now reports as current, which may
            // be null.
            Chip("Remover", icon = Icons.Filled.Delete) { Store.removeProfile(cur.id); Repo.use(Store.current()) }
        }
    }
}
