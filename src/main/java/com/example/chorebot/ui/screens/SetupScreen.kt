/*
 * Asks for the server address and saves it to the session. The network interceptor then uses it as
 * the host, on port 8000, for every request.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.chorebot.ChoreBotApplication
import kotlinx.coroutines.launch

@Composable
fun SetupScreen(onSetupComplete: () -> Unit) {
    val app = LocalContext.current.applicationContext as ChoreBotApplication
    val scope = rememberCoroutineScope()
    var ip by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    Column(Modifier.padding(16.dp)) {
        Text("Server address")
        OutlinedTextField(value = ip, onValueChange = { ip = it }, label = { Text("Server IP") })
        error?.let { Text(it) }
        Button(onClick = {
            if (ip.isBlank()) {
                error = "Please enter the server address"
            } else {
                scope.launch {
                    // Surrounding spaces are trimmed, so " host " is stored as "host". The save
                    // finishes before onSetupComplete runs.
                    app.sessionManager.saveServerIp(ip.trim())
                    onSetupComplete()
                }
            }
        }) { Text("Save") }
    }
}
