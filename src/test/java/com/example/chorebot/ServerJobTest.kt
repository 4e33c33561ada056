package com.example.chorebot

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.data.remote.ChoreResponse
import com.example.chorebot.data.remote.HouseholdSyncResponse
import com.example.chorebot.data.remote.UserResponse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.ChoreBotServer

/**
 * Jobs 3 to 6, from MainActivity against the server stand-in, on a screen tall enough for the household's
 * form; a class a job, so that each runs in a JVM of its own.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
abstract class ServerJobTest {
    @get:Rule
    val compose = mainActivityRule()

    companion object {
        // Set in startServer before the class's tests run, and used by every test and by
        // serverHousehold.
        lateinit var server: ChoreBotServer

        @BeforeClass @JvmStatic
        fun startServer() { server = ChoreBotServer().start() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun saveServerAddress() {
        clearSettings()
        runBlocking { app.sessionManager.saveServerIp("127.0.0.1") }
    }

    @After
    fun settle() = compose.settle()

    /** A household on the server with Ann and a chore; with [joined], Ann's session is saved on the device. */
    protected fun serverHousehold(id: Int, joined: Boolean): HouseholdSyncResponse {
        // Every value comes from id: for 300 the code is CODE300, the name Flat 300, the member id
        // 301 and the chore id 302.
        val household = HouseholdSyncResponse(
            id, "CODE$id", "Flat $id", listOf(UserResponse(id + 1, "Ann")),
            listOf(ChoreResponse(id + 2, "Dishes", "after dinner", false, null, id))
        )
        server.households[id] = household
        runBlocking {
            // When joined is true, the household row is stored and the session is saved with the
            // member's id, id + 1, so the app can start inside the household.
            if (joined) {
                withAppDatabase { it.householdDao().insertHousehold(HouseholdEntity(id.toLong(), household.name, household.invite_code)) }
                app.sessionManager.saveFullSession(id, id + 1, household.invite_code)
            }
        }
        return household
    }

    /**
     * Types into the field labelled with this text. The text is inserted rather than replacing
     * what is there, so the Every field is replaced separately.
     */
    protected fun type(field: String, text: String) = compose.onNodeWithText(field).performTextInput(text)
}

class CreateHouseholdTest : ServerJobTest() {
    @Test
    fun createdHouseholdShowsItsServerInviteCode() {
        compose.launchMainActivity().use {
            compose.waitForText("Create household")
            type("Your name", "Ann")
            type("Household name", "Home")
            compose.onNodeWithText("Create household").performClick()
            compose.waitForText("Household")
            compose.onNodeWithText("Household").performClick()
            // single fails unless exactly one server household is named Home, which shows that the
            // create reached the server.
            val created = server.households.values.single { it.name == "Home" }
            // The screen has to show the server's generated code, and the session has to hold the
            // same one.
            compose.waitForText("Invite code: ${created.invite_code}")
            assertEquals(listOf("Ann"), created.members.map { it.name })
            assertEquals(created.invite_code, runBlocking { app.sessionManager.inviteCodeFlow.first() })
        }
    }
}

class JoinHouseholdTest : ServerJobTest() {
    @Test
    fun joiningBringsTheServersMembersAndChoresAndAnUnknownCodeShowsTheError() {
        serverHousehold(200, joined = false)
        compose.launchMainActivity().use {
            compose.waitForText("Join household")
            type("Your name", "Cat")
            // An unknown code has to fail with a message containing the expected text before a
            // padded lowercase form of the right code succeeds.
            type("Invite code", "NOPE0000")
            compose.onNodeWithText("Join household").performClick()
            compose.waitForText("no local household found", substring = true)
            compose.onNodeWithText("Invite code").performTextReplacement(" code200 ")
            compose.onNodeWithText("Join household").performClick()
            // This text appears once the join has reached the daily chores list.
            compose.waitForText("Dishes (20 points)")
            compose.onNodeWithText("Household").performClick()
            // The new member appears next to the server's existing one.
            compose.waitForText("Cat")
            compose.onNodeWithText("Ann").assertExists()
        }
    }
}

class DailyChoresTest : ServerJobTest() {
    @Test
    fun tickingAChoreCompletesItOnTheServerAndGivesThePoints() {
        serverHousehold(300, joined = true)
        compose.launchMainActivity().use {
            compose.waitForText("Dishes (20 points)")
            // The chore's checkbox is the only toggleable node on the screen.
            compose.onNode(isToggleable()).performClick()
            // Waits up to 5000 ms for the server's copy of the chore to be completed.
            compose.waitUntil(5_000) { server.households[300]!!.chores.single().is_completed }
            compose.onNode(isToggleable()).assertIsOn()
            compose.onNodeWithText("Rewards").performClick()
            // The session user is member 301, so the points appear for that member on Rewards.
            compose.waitForText("Ann: 20 points")
        }
    }
}

class ManageHouseholdTest : ServerJobTest() {
    @Test
    fun manageAddsAndRemovesMembersAndChoresAndLeaves() {
        serverHousehold(400, joined = true)
        compose.launchMainActivity().use {
            compose.waitForText("Household")
            compose.onNodeWithText("Household").performClick()
            compose.waitForText("Flat 400")
            compose.onNodeWithText("Member name").performTextInput("Dan")
            compose.onNodeWithText("Role").performTextInput("kid")
            compose.onNodeWithText("Add member").performClick()
            compose.waitForText("Remove Dan")
            compose.onNodeWithText("Title").performTextInput("Vacuum")
            // Replacing the text turns the default 1 into 2. With points left at 20, the row reads
            // "every 2 weeks, 20 points".
            compose.onNodeWithText("Every").performTextReplacement("2")
            compose.onNodeWithText("weeks").performClick()
            compose.onNodeWithText("Add chore").performClick()
            compose.waitForText("Vacuum: every 2 weeks, 20 points")
            // Both additions have to reach the server, not only the local lists.
            assertTrue(server.households[400]!!.members.any { it.name == "Dan" })
            assertTrue(server.households[400]!!.chores.any { it.title == "Vacuum" })
            compose.onNodeWithText("Remove Dan").performClick()
            compose.onNodeWithText("Remove Vacuum").performClick()
            // Waits for both rows to disappear after their remove buttons are tapped.
            compose.waitForText("Remove Dan", gone = true)
            compose.waitForText("Vacuum", substring = true, gone = true)
            // Leaving returns to onboarding, keeps the server address and clears the household id.
            compose.onNodeWithText("Leave household").performClick()
            compose.waitForText("Create household")
            assertEquals("127.0.0.1", runBlocking { app.sessionManager.serverIpFlow.first() })
            assertEquals(null, runBlocking { app.sessionManager.currentHouseholdIdFlow.first() })
        }
    }
}
