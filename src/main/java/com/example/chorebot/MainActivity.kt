/*
 * Hosts the app's single Compose screen. The activity wraps MainAppScreen in a Material theme.
 * MainAppScreen reads the session flows once to pick a start route: Setup without a server IP,
 * Onboarding without a saved household, otherwise DailyChores. It shows a spinner until both
 * checks finish. Two more effects keep the current household in step with the session's household
 * id and send the user back to Setup whenever the application reports a network error, while every
 * route shares one navController.
 */
package com.example.chorebot

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.ui.navigation.BottomNavigationBar
import com.example.chorebot.ui.navigation.Screen
import com.example.chorebot.ui.screens.DailyChoresScreen
import com.example.chorebot.ui.screens.ManageHouseholdScreen
import com.example.chorebot.ui.screens.OnboardingScreen
import com.example.chorebot.ui.screens.RewardsScreen
import com.example.chorebot.ui.screens.SetupScreen
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { MainAppScreen() } }
    }
}

@Composable
fun MainAppScreen() {
    val context = LocalContext.current
    val app = context.applicationContext as ChoreBotApplication

    // Decide where to start: Setup (no server IP), Onboarding (no household), or DailyChores
    var hasServerIp by remember { mutableStateOf<Boolean?>(null) }  // null = still loading
    // Null means not yet checked, and the spinner branch relies on both flags staying null until
    // the first effect has set them.
    var hasHousehold by remember { mutableStateOf<Boolean?>(null) }
    // Shared by the ManageHousehold route, which reads it, and the Onboarding route, which sets it
    // directly from the user's choice.
    var currentHousehold by remember { mutableStateOf<HouseholdEntity?>(null) }

    LaunchedEffect(Unit) {
        // 1. Check for server IP first
        val ip = app.sessionManager.serverIpFlow.firstOrNull()
        // A blank IP counts as missing, so an IP of "  " still starts at Setup; the spinner stays
        // up because hasHousehold is still null.
        hasServerIp = !ip.isNullOrBlank()

        // 2. Then check for household
        val id = app.sessionManager.currentHouseholdIdFlow.firstOrNull()
        if (id == null) {
            hasHousehold = false
        } else {
            hasHousehold = true
            // The stored id is converted to Long for the repository lookup, which runs before
            // hasHousehold's effect on the start route is seen only if recomposition happens after
            // this line.
            currentHousehold = app.householdRepository.getHouseholdById(id.toLong())
        }
    }

    // Keep currentHousehold in sync with session changes
    LaunchedEffect(Unit) {
        // collectLatest cancels a lookup still running when a newer id arrives, so a slow lookup
        // for an old id cannot overwrite a newer household; a null id keeps the last household.
        app.sessionManager.currentHouseholdIdFlow.collectLatest { id ->
            if (id != null) {
                currentHousehold = app.householdRepository.getHouseholdById(id.toLong())
            }
        }
    }

    // Still determining where to go — show a spinner
    if (hasServerIp == null || hasHousehold == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // Returning here means the navController and NavHost are first built only once startDest
        // can be computed from loaded values.
        return
    }

    // Without a server IP, start at Setup
    val startDest = when {
        // For example, an empty IP with household 5 saved gives Setup, and a set IP with no saved
        // id gives Onboarding.
        hasServerIp == true -> if (hasHousehold == true) Screen.DailyChores.route
                               else Screen.Onboarding.route
        else -> Screen.Setup.route
    }

    val navController = rememberNavController()
    val scope = rememberCoroutineScope()

    // Listen for network errors and redirect to Setup
    LaunchedEffect(Unit) {
        // Each error navigates to Setup and pops the whole stack, including the start destination,
        // so Back cannot return; navigate failures, such as a graph not yet set, are ignored.
        app.networkErrors.collect {
            try {
                navController.navigate(Screen.Setup.route) {
                    popUpTo(navController.graph.startDestinationId) { inclusive = true }
                }
            } catch (_: Exception) { }
        }
    }

    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // Before the first back-stack entry exists the route is null, so the bar is shown.
    val showBottomBar = currentRoute != Screen.Onboarding.route
            && currentRoute != Screen.Setup.route

    Scaffold(
        bottomBar = {
            if (showBottomBar) BottomNavigationBar(navController)
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = startDest,
            modifier = Modifier.padding(innerPadding)
        ) {
            composable(Screen.DailyChores.route) { DailyChoresScreen() }
            composable(Screen.ManageHousehold.route) {
                // A placeholder with id 0 stands in while no household is loaded; the callback
                // opens Onboarding on top of the stack.
                ManageHouseholdScreen(currentHousehold ?: HouseholdEntity(0, "Loading…", "--------")) {
                    navController.navigate(Screen.Onboarding.route)
                }
            }
            composable(Screen.Rewards.route) { RewardsScreen() }
            composable(Screen.Onboarding.route) {
                OnboardingScreen { selected ->
                    currentHousehold = selected
                    // If DailyChores is already on the stack, it and everything above are popped
                    // so only one copy remains; if it is absent, Onboarding stays beneath it.
                    navController.navigate(Screen.DailyChores.route) {
                        popUpTo(Screen.DailyChores.route) { inclusive = true }
                    }
                }
            }
            composable(Screen.Setup.route) {
                SetupScreen {
                    // Runs in the remembered scope because reading the household id flow suspends.
                    scope.launch {
                        // Like the start, Setup goes on to Onboarding while no household is saved.
                        val householdId = app.sessionManager.currentHouseholdIdFlow.firstOrNull()
                        navController.navigate(
                            if (householdId == null) Screen.Onboarding.route else Screen.DailyChores.route
                        ) {
                            // Setup is dropped from the stack so Back from the next screen does not
                            // reopen it.
                            popUpTo(Screen.Setup.route) { inclusive = true }
                        }
                    }
                }
            }
        }
    }
}
