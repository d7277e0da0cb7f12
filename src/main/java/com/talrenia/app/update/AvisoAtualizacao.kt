/*
 * Shows a one-time dialog naming the new version when the installed versionName differs from the
 * one saved in the private "aviso" preferences, and saves the current value each time.
 */
package com.talrenia.app.update

import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

/** Aviso mostrado uma vez depois que o app muda de versão; na primeira instalação só guarda a versão. */
@Composable
fun AvisoAtualizacao() {
    val ctx = LocalContext.current
    // remember runs this block only when the dialog first enters composition, so the preference is
    // read and rewritten there and not on every recomposition.
    var versao by remember {
        val atual = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        val sp = ctx.getSharedPreferences("aviso", Context.MODE_PRIVATE)
        val antes = sp.getString("versao", null)
        sp.edit().putString("versao", atual).apply()
        mutableStateOf(if (antes != null && antes != atual) atual else null)
    }
    // A null state, from a first install, an unchanged version or a dismissal, draws nothing.
    val v = versao ?: return
    AlertDialog(
        onDismissRequest = { versao = null },
        confirmButton = { TextButton(onClick = { versao = null }) { Text("OK") } },
        title = { Text("App atualizado") },
        text = { Text("O TalreNia foi atualizado para a versão $v.") }
    )
}
