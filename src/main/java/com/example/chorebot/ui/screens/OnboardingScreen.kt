/*
 * First-run screen where the user either creates a household by name or joins one by invite code.
 * Both buttons run enter, each with a different lookup. enter finds the household off the main
 * thread, creates the user in it, and saves household id, user id and code to the session. Only
 * after that does it call onHouseholdSelected. Any exception along the way stops the attempt and
 * shows its message.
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
import com.example.chorebot.data.local.entity.HouseholdEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun OnboardingScreen(onHouseholdSelected: (HouseholdEntity) -> Unit) {
    val app = LocalContext.current.applicationContext as ChoreBotApplication
    val scope = rememberCoroutineScope()
    var householdName by remember { mutableStateOf("") }
    var inviteCode by remember { mutableStateOf("") }
    var userName by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    // Either way the user becomes a member of the household and the session is saved.
    fun enter(findHousehold: suspend () -> HouseholdEntity) {
        // The scope belongs to this composition, so leaving the screen cancels an attempt that is
        // still running.
        scope.launch {
            try {
                val household = withContext(Dispatchers.IO) { findHousehold() }
                // The member is created under the id of the household the lookup returned.
                val userId = app.userRepository.createUser(userName, household.id)
                // The Long ids are narrowed with toInt for the session.
                app.sessionManager.saveFullSession(household.id.toInt(), userId.toInt(), household.inviteCode)
                onHouseholdSelected(household)
            } catch (e: Exception) {
                // If the message is null, error stays null and nothing is shown.
                error = e.message
            }
        }
    }

    Column(Modifier.padding(16.dp)) {
        OutlinedTextField(value = userName, onValueChange = { userName = it }, label = { Text("Your name") })
        OutlinedTextField(value = householdName, onValueChange = { householdName = it }, label = { Text("Household name") })
        Button(onClick = { enter { app.householdRepository.createHousehold(householdName) } }) {
            Text("Create household")
        }
        OutlinedTextField(value = inviteCode, onValueChange = { inviteCode = it }, label = { Text("Invite code") })
        Button(onClick = { enter { app.householdRepository.joinHousehold(inviteCode) } }) {
            Text("Join household")
        }
        error?.let { Text(it) }
    }
}
