/*
 * Draws one row of a category list: a full-width horizontal strip with an icon, the category name
 * and an optional count. The background and text colours reflect focus and selection state passed
 * in by the caller. The icon comes from three special category ids, or else from an adult-content
 * check on the name through Repo.isAdult.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Category
import com.talrenia.app.data.Repo

@Composable
fun CategoryItem(selected: Boolean, focused: Boolean, category: Category) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(
                when {
                    // Focus is tested first, so a row that is both focused and selected gets the
                    // accent colour rather than the line colour.
                    focused -> Vx.accent
                    selected -> Vx.line
                    else -> Color.Transparent
                }
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Special category ids: recently watched, favourites and all channels
        val icon = when (category.id) {
            "__recent" -> Icons.Filled.History
            "__fav" -> Icons.Filled.Favorite
            "__all" -> Icons.Filled.Apps
            else -> if (Repo.isAdult(category.name)) Icons.Filled.Lock else Icons.Filled.Tv
        }
        // contentDescription is null, so the icon is decorative and the name carries the meaning;
        // it is tinted white whenever the row is focused or selected.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (focused || selected) Color.White else Vx.muted
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) makes the name take all remaining width, which pins the count to the right
        // end; a long name is cut to one line with an ellipsis.
        Text(
            category.name, Modifier.weight(1f),
            color = if (focused || selected) Color.White else Vx.text,
            fontSize = 14.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        // A count of zero or less hides the number entirely rather than showing 0.
        if (category.count > 0) Text(
            category.count.toString(), color = Vx.muted, fontSize = 11.sp
        )
    }
}
