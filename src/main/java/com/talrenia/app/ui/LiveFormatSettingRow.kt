/*
 * Draws the preferred live format setting, which labels Store.liveFormat and flips it between "ts"
 * and "m3u8" on each click.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.runtime.Composable
import com.talrenia.app.data.Store

internal object LiveFormatSettingRow {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Store.rev.intValue // read here so this row is redrawn when a setting changes
        val subtitle: String
        // Only the exact value "ts" gets the TS label; "m3u8" and any other value show the HLS
        // label.
        if (Store.liveFormat == "ts") subtitle = "TS (MPEG-TS)"
        else subtitle = "HLS (m3u8) · cada canal lembra o que funcionou"
        // A click on "ts" writes "m3u8", and a click on any other value writes "ts", so an unknown
        // value becomes "ts".
        SettingRow(
            icon = Icons.Filled.SettingsInputAntenna,
            title = "Formato preferido ao vivo",
            sub = subtitle,
            onClick = { Store.liveFormat = (if (Store.liveFormat == "ts") "m3u8" else "ts") }
        )
    }
}
