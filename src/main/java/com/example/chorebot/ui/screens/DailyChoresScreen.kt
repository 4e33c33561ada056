/*
 * Lists the current household's chores, each with a checkbox that is ticked when the session
 * user's assignment for that chore is completed. The session ids, all chores and the user's
 * assignments are collected as Compose state, and the household is refreshed from the server for
 * each invite code. Ticking a box creates the assignment if none exists, sets its flag, and adds
 * the chore's points to the user or takes them away.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun DailyChoresScreen() {
    val app = LocalContext.current.applicationContext as ChoreBotApplication
    val scope = rememberCoroutineScope()
    // These values are null until DataStore emits, so the first frames show no chores.
    val householdId by app.sessionManager.currentHouseholdIdFlow.collectAsState(null)
    val userId by app.sessionManager.localUserIdFlow.collectAsState(null)
    val inviteCode by app.sessionManager.inviteCodeFlow.collectAsState(null)
    val chores by app.choreRepository.allChores.collectAsState(emptyList())
    // Keyed on userId, so a new id builds a new Flow; without a user the list stays empty.
    val assignments by remember(userId) {
        userId?.let { app.choreAssignmentRepository.getAssignmentsForUser(it.toLong()) } ?: emptyFlow()
    }.collectAsState(emptyList())

    // Pull the household from the server; offline, what is stored is shown.
    LaunchedEffect(inviteCode) {
        // runCatching keeps a failed sync from ending the effect with an exception, and
        // Dispatchers.IO keeps the call off the main thread.
        inviteCode?.let { code -> runCatching { withContext(Dispatchers.IO) { app.householdRepository.syncFromInviteCode(code) } } }
    }

    LazyColumn(Modifier.padding(16.dp)) {
        item { Text("Daily chores") }
        // The session id is compared as a Long. While it is still null no chore matches, and only
        // the heading shows.
        items(chores.filter { it.householdId == householdId?.toLong() }) { chore ->
            val assignment = assignments.firstOrNull { it.choreId == chore.id }
            val done = assignment?.isCompleted == true
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = done, onCheckedChange = { checked ->
                    val user = userId?.toLong() ?: return@Checkbox
                    scope.launch {
                        // An existing assignment is reused. Otherwise a new one is inserted and
                        // its returned row id is used.
                        val id = assignment?.id
                            ?: app.choreAssignmentRepository.insertAssignment(ChoreAssignmentEntity(choreId = chore.id, userId = user))
                        app.choreAssignmentRepository.setAssignmentCompletionStatus(id, checked)
                        // Ticking a 20-point chore adds 20, and unticking it adds -20, so the
                        // user's total follows the box.
                        app.userRepository.addPointsToUser(user, if (checked) chore.pointsValue else -chore.pointsValue)
                    }
                })
                Text("${chore.title} (${chore.pointsValue} points)")
            }
        }
    }
}
