/*
 * Gates content behind a four-digit PIN. needsPin says whether a category needs unlocking: a PIN
 * is set, the session is still locked, and Repo.isAdult accepts the name. PinDialog either checks
 * the entry against Store.pin and sets Session.adultUnlocked, so later needsPin calls return
 * false, or in setNew mode saves a new PIN. Callers learn the outcome only through onOk or
 * onDismiss.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store

fun needsPin(categoryName: String): Boolean {
    // A blank stored PIN turns the gate off, and after a correct entry every category passes while
    // Session.adultUnlocked stays true.
    return Store.pin.isNotBlank() && !Session.adultUnlocked && Repo.isAdult(categoryName)
}

@Composable
fun PinDialog(title: String = "Conteúdo bloqueado", onOk: () -> Unit, onDismiss: () -> Unit, setNew: Boolean = false) {
    var v by remember { mutableStateOf("") }
    var err by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.clip(RoundedCornerShape(22.dp)).background(Vx.panel).padding(24.dp).width(320.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(if (setNew) "Novo PIN (4 números)" else title, color = Vx.text, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(14.dp))
            // Any edit longer than four characters or containing a non-digit is rejected as a
            // whole, so pasting "12a" keeps the previous value.
            OutlinedTextField(
                value = v, onValueChange = { if (it.length <= 4 && it.all { c -> c.isDigit() }) v = it },
                singleLine = true, label = { Text("PIN") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.focusRequester(focusRequester))
            // The message is never cleared, so it stays on screen through later edits until OK
            // succeeds and onOk runs.
            if (err.isNotEmpty()) Text(err, color = Vx.accent2, fontSize = 13.sp)
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                TextButton(onClick = onDismiss) { Text("Cancelar") }
                Button(onClick = {
                    if (setNew) {
                        // Only exactly four digits are saved; "123" leaves Store.pin unchanged and
                        // shows the hint.
                        if (v.length == 4) { Store.pin = v; onOk() } else err = "Use 4 números"
                    } else {
                        // The session is unlocked before onOk runs, so the caller already sees
                        // needsPin return false.
                        if (v == Store.pin) { Session.adultUnlocked = true; onOk() } else err = "PIN errado"
                    }
                }) { Text("OK") }
            }
        }
    }
    // Requests focus once, on first composition, and swallows any exception so the dialog still
    // shows.
    LaunchedEffect(Unit) { try { focusRequester.requestFocus() } catch (_: Throwable) {} }
}
