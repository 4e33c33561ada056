/*
 * Bottom bar with three tabs. The tab whose route matches the current back stack entry is shown as
 * selected, and tapping a tab navigates to its route.
 */
package com.example.chorebot.ui.navigation

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

@Composable
fun BottomNavigationBar(navController: NavHostController) {
    // currentBackStackEntryAsState recomposes the bar after each navigation. Before any
    // destination the route is null, and no tab is selected.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    NavigationBar {
        listOf(
            Screen.DailyChores to Icons.Filled.CheckCircle,
            Screen.ManageHousehold to Icons.Filled.Home,
            Screen.Rewards to Icons.Filled.Star
        ).forEach { (screen, icon) ->
            NavigationBarItem(
                selected = currentRoute == screen.route,
                onClick = {
                    navController.navigate(screen.route) {
                        // DailyChores stays on the stack, so only one level of history remains.
                        // For example, after DailyChores, then Rewards, then Household, the stack
                        // is DailyChores, Household.
                        popUpTo(Screen.DailyChores.route)
                        // Tapping the tab that is already on top does not push a second copy of
                        // it.
                        launchSingleTop = true
                    }
                },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(screen.label) }
            )
        }
    }
}
