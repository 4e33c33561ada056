/*
 * Fixed route and label for each destination. BottomNavigationBar shows only DailyChores,
 * ManageHousehold and Rewards.
 */
package com.example.chorebot.ui.navigation

sealed class Screen(val route: String, val label: String) {
    object DailyChores : Screen("daily_chores", "Daily chores")
    object ManageHousehold : Screen("manage_household", "Household")
    object Rewards : Screen("rewards", "Rewards")
    object Onboarding : Screen("onboarding", "Onboarding")
    object Setup : Screen("setup", "Setup")
}
