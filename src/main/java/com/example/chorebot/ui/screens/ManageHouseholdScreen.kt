/*
 * Screen for running one household. It shows the household's name and invite code, plus members
 * and chores from ManageHouseholdViewModel, with forms that add either kind through the view
 * model. Remove buttons hand the item to the view model, and the lists redraw from its state. The
 * form's text lives in remembered state and is parsed only when a chore is added. Leaving clears
 * the session before onLeaveHousehold runs.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.ui.viewmodel.ManageHouseholdViewModel
import kotlinx.coroutines.launch

@Composable
fun ManageHouseholdScreen(household: HouseholdEntity, onLeaveHousehold: () -> Unit) {
    val app = LocalContext.current.applicationContext as ChoreBotApplication
    val viewModel = viewModel<ManageHouseholdViewModel>()
    // collectAsState with no initial value exists only for StateFlow, so both lists render their
    // current value at once.
    val users by viewModel.usersList.collectAsState()
    val chores by viewModel.choresList.collectAsState()
    val scope = rememberCoroutineScope()
    var memberName by remember { mutableStateOf("") }
    var role by remember { mutableStateOf("") }
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // Numbers are edited as text and parsed when Add chore is pressed; these defaults mean every 1
    // unit and 20 points.
    var frequency by remember { mutableStateOf("1") }
    var unit by remember { mutableStateOf(FrequencyUnit.DAYS) }
    var points by remember { mutableStateOf("20") }

    // The form can be taller than the screen, so the whole column scrolls.
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(household.name)
        Text("Invite code: ${household.inviteCode}")
        Text("Members")
        users.forEach { user ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(user.name)
                TextButton(onClick = { viewModel.removeUser(user) }) { Text("Remove ${user.name}") }
            }
        }
        OutlinedTextField(value = memberName, onValueChange = { memberName = it }, label = { Text("Member name") })
        OutlinedTextField(value = role, onValueChange = { role = it }, label = { Text("Role") })
        // Both fields are cleared as soon as addUser returns, without waiting for any result from
        // the view model.
        Button(onClick = {
            viewModel.addUser(household.id, memberName, role)
            memberName = ""
            role = ""
        }) { Text("Add member") }
        Text("Chores")
        chores.forEach { chore ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // For example, a frequencyValue of 2, the unit WEEKS and 20 points read as "every
                // 2 weeks, 20 points" after the title.
                Text("${chore.title}: every ${chore.frequencyValue} ${chore.frequencyUnit.name.lowercase()}, ${chore.pointsValue} points")
                TextButton(onClick = { viewModel.removeChore(chore) }) { Text("Remove ${chore.title}") }
            }
        }
        OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Title") })
        OutlinedTextField(value = description, onValueChange = { description = it }, label = { Text("Description") })
        OutlinedTextField(value = frequency, onValueChange = { frequency = it }, label = { Text("Every") })
        Row(verticalAlignment = Alignment.CenterVertically) {
            FrequencyUnit.entries.forEach {
                // The whole row is the click target. The RadioButton's null onClick leaves the tap
                // to the row, so it is handled once.
                Row(Modifier.selectable(selected = unit == it, onClick = { unit = it })) {
                    RadioButton(selected = unit == it, onClick = null)
                    Text(it.name.lowercase())
                }
            }
        }
        OutlinedTextField(value = points, onValueChange = { points = it }, label = { Text("Points") })
        // Only the title and description are cleared, so frequency, unit and points carry over to
        // the next chore.
        Button(onClick = {
            viewModel.addChore(household.id, title, description, frequency.toIntOrNull() ?: 1, unit, points.toIntOrNull() ?: 20)
            title = ""
            description = ""
        }) { Text("Add chore") }
        Button(onClick = {
            scope.launch {
                // The session is cleared before onLeaveHousehold runs, so whatever the caller
                // shows next already sees no household.
                app.sessionManager.clearSession()
                onLeaveHousehold()
            }
        }) { Text("Leave household") }
    }
}
