/*
 * Runs MainActivity under Robolectric and checks it through the text on screen. Before every test,
 * the saved settings are cleared. A test that needs a signed-in user calls savedHousehold first,
 * which writes the database and session before launching the activity. Each launch is closed by
 * use, so one test can launch twice with different saved state. After every test, settle drains
 * leftover work so the next test can still go idle.
 */
package com.example.chorebot

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.data.local.entity.UserEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 1, 2, 7 and 8: launch, setup, rewards and the bottom bar, from MainActivity. */
@RunWith(AndroidJUnit4::class)
class StartTest {
    /**
     * An empty compose rule starts no activity, so each test chooses when to launch and can seed
     * data beforehand.
     */
    @get:Rule
    val compose = mainActivityRule()

    /**
     * Without this, a session saved by an earlier test in the same JVM would decide which screen
     * appears first.
     */
    @Before
    fun clear() = clearSettings()

    /**
     * Drains the dispatcher and main looper that closing the activity left busy; otherwise the
     * next test never idles.
     */
    @After
    fun settle() = compose.settle()

    /**
     * Must run before launchMainActivity, because withAppDatabase opens the app's database file
     * before the activity does.
     */
    private fun savedHousehold() {
        withAppDatabase { db ->
            db.householdDao().insertHousehold(HouseholdEntity(7, "Home", "AB12CD34"))
            // Eve belongs to household 8, not the saved household 7, so she should never appear in
            // household 7's lists.
            db.userDao().insertUsers(listOf(UserEntity(1, 7, "Ann", 5), UserEntity(2, 7, "Bob", 30), UserEntity(3, 8, "Eve", 99)))
        }
        runBlocking {
            app.sessionManager.saveServerIp("127.0.0.1")
            // Household 7 and user 1 (Ann) become the saved session, which is what makes launch
            // skip setup.
            app.sessionManager.saveSession(7, 1)
        }
    }

    @Test
    fun launchPicksTheStartScreen() {
        // With nothing saved, launch shows the server setup and no bottom bar.
        compose.launchMainActivity().use {
            compose.waitForText("Server address")
            compose.onNodeWithText("Rewards").assertDoesNotExist()
        }
        savedHousehold()
        // The same launch after seeding goes straight to the chores screen.
        compose.launchMainActivity().use { compose.waitForText("Daily chores") }
    }

    @Test
    fun setupSavesTheAddressRefusesAnEmptyOneAndGoesOnToOnboarding() {
        compose.launchMainActivity().use {
            compose.waitForText("Save")
            // An empty field is refused with a message, and the screen stays on setup.
            compose.onNodeWithText("Save").performClick()
            compose.onNodeWithText("Please enter the server address").assertExists()
            // The spaces around the address check that only the trimmed value is stored.
            compose.onNodeWithText("Server IP").performTextInput(" 127.0.0.1 ")
            compose.onNodeWithText("Save").performClick()
            compose.waitForText("Create household")
            assertEquals("127.0.0.1", runBlocking { app.sessionManager.serverIpFlow.first() })
        }
    }

    @Test
    fun rewardsListTheHouseholdsMembersMostPointsFirst() {
        savedHousehold()
        compose.launchMainActivity().use {
            compose.waitForText("Rewards")
            compose.onNodeWithText("Rewards").performClick()
            compose.waitForText("points", substring = true)
            val lines = compose.onAllNodes(hasText("points", substring = true))
                .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }
            // Nodes come back in screen order, so this checks the sorting: Bob's 30 above Ann's 5,
            // with Eve left out.
            assertEquals(listOf("Bob: 30 points", "Ann: 5 points"), lines)
        }
    }

    @Test
    fun bottomBarMovesBetweenTheThreeScreens() {
        savedHousehold()
        compose.launchMainActivity().use {
            compose.waitForText("Household")
            compose.onNodeWithText("Household").performClick()
            compose.waitForText("Invite code: AB12CD34")
            compose.onNodeWithText("Rewards").performClick()
            compose.waitForText("Bob: 30 points")
            compose.onNodeWithText("Daily chores").performClick()
            compose.waitForText("Daily chores")
            // Returning to chores must remove the household screen's content, not stack on top of
            // it.
            compose.onNodeWithText("Invite code: AB12CD34").assertDoesNotExist()
        }
    }

    @Test
    fun anUnreachableServerLeadsBackToSetup() {
        savedHousehold()
        runBlocking { app.sessionManager.saveFullSession(7, 1, "AB12CD34") }
        compose.launchMainActivity().use {
            compose.waitForText("Server address")
            compose.onNodeWithText("Rewards").assertDoesNotExist()
        }
    }
}
