/*
 * Draws one row of the saved-lists screen from a Profile. The icon and subtitle depend on whether
 * the profile is an Xtream server or an M3U link, and a check mark is added when it is the current
 * list.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Profile

/** Linha de uma lista salva: nome, servidor ou "Link M3U", e a marca da lista atual. */
@Composable
internal fun ProfileFocusContent(p: Profile, isCur: Boolean) {
    Row(Modifier.fillMaxWidth().background(Vx.card).padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
        // This icon has no content description; the subtitle text carries the type.
        Icon(if (p.isXtream) Icons.Filled.Dns else Icons.Filled.Link, null, tint = Vx.muted)
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the text take the remaining width, which keeps the check mark at the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(p.name, color = Vx.text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            // Long server addresses are cut to one line with an ellipsis.
            Text(if (p.isXtream) "Servidor ${p.server}" else "Link M3U", color = Vx.muted, fontSize = 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Of the two icons in the row, only this one has a content description, "Lista atual".
        if (isCur) Icon(Icons.Filled.CheckCircle, "Lista atual", tint = Vx.ok)
    }
}
