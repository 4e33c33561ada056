/*
 * Ranks the members from ManageHouseholdViewModel by points, highest first, in a lazy list under a
 * Rewards heading.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.chorebot.ui.viewmodel.ManageHouseholdViewModel

@Composable
fun RewardsScreen() {
    val users by viewModel<ManageHouseholdViewModel>().usersList.collectAsState()
    LazyColumn(Modifier.padding(16.dp)) {
        item { Text("Rewards") }
        // sortedByDescending is stable, so members with equal points keep the view model's order.
        items(users.sortedByDescending { it.points }) { user ->
            Text("${user.name}: ${user.points} points")
        }
    }
}
