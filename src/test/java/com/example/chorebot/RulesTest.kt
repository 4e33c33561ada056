package com.example.chorebot

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.data.local.entity.UserEntity
import com.example.chorebot.data.remote.ChoreResponse
import com.example.chorebot.data.remote.HouseholdSyncResponse
import com.example.chorebot.data.remote.UserResponse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ChoreBotServer

/** The rules under the jobs, through the app's own repositories and session, with or without the stand-in. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    /**
     * Household 5 on the server, with invite code CODE5, one member with id 51 and one chore,
     * Dishes, with id 52.
     */
    private val household = HouseholdSyncResponse(
        5, "CODE5", "Flat", listOf(UserResponse(51, "Ann")), listOf(ChoreResponse(52, "Dishes", null, false, null, 5))
    )

    @Before
    fun saveServerAddress() {
        clearSettings()
        runBlocking { app.sessionManager.saveServerIp("127.0.0.1") }
    }

    private fun <T> withServer(block: suspend (ChoreBotServer) -> T): T {
        val server = ChoreBotServer().start().apply { households[5] = household }
        // finally stops the server even when the block throws, so a failed assertion cannot leave
        // it running.
        return try { runBlocking { block(server) } } finally { server.stop() }
    }

    @Test
    fun joiningTrimsAndUpperCasesTheCodeAndFallsBackToTheCachedHousehold() {
        val repository = app.householdRepository
        assertEquals("CODE5", withServer { repository.joinHousehold(" code5 ") }.inviteCode)
        runBlocking {
            // The server has stopped by now, so id 5 can only come from what the first join
            // stored, and the unknown code has to fail.
            assertEquals(5L, repository.joinHousehold("code5").id)
            assertTrue(runCatching { repository.joinHousehold("NONE0000") }.isFailure)
        }
    }

    @Test
    fun creatingOfflineKeepsALocalHouseholdWithAnEightCharacterCode() = runBlocking {
        val created = app.householdRepository.createHousehold(" Home ")
        assertEquals("Home", created.name)
        // The code is passed as the assertion message, so a mismatch prints the generated code.
        assertTrue(created.inviteCode, created.inviteCode.matches(Regex("[A-Z0-9]{8}")))
        assertEquals(created, app.householdRepository.getHouseholdById(created.id))
    }

    @Test
    fun aSyncReplacesOnlyThatHouseholdsMembersAndChores() {
        withAppDatabase { db ->
            db.householdDao().insertHousehold(HouseholdEntity(6, "Other", "CODE6"))
            db.userDao().insertUsers(listOf(UserEntity(60, 5, "Gone"), UserEntity(61, 6, "Stays")))
            // Chores 66 and 65 belong to households 6 and 5, with titles Old 6 and Old 5. User 60
            // is in household 5, and user 61 is in household 6.
            db.choreDao().insertChores(listOf(6, 5).map { ChoreEntity(it + 60L, it.toLong(), "Old $it", "", 1, FrequencyUnit.WEEKS, 5) })
        }
        withServer { app.householdRepository.syncFromInviteCode("code5") }
        runBlocking {
            // Household 5 now holds only the server's rows, while household 6 keeps its own. Users
            // are compared in the order allUsers emits them; chore titles are sorted first.
            assertEquals(listOf("Ann", "Stays"), app.userRepository.allUsers.first().map { it.name })
            assertEquals(listOf("Dishes", "Old 6"), app.choreRepository.allChores.first().map { it.title }.sorted())
        }
    }

    @Test
    fun theSessionNormalisesTheCodeAndClearingKeepsTheServerAddress() = runBlocking {
        val session = app.sessionManager
        // A padded lowercase code is stored trimmed and uppercased, saveSession keeps it, and a
        // blank code clears it.
        session.saveFullSession(1, 2, " ab12 ")
        assertEquals("AB12", session.inviteCodeFlow.first())
        session.saveSession(3, 4)
        assertEquals("AB12", session.inviteCodeFlow.first())
        session.saveFullSession(3, 4, "  ")
        assertNull(session.inviteCodeFlow.first())
        // Clearing removes the household and user ids but keeps the server address saved before
        // the test.
        session.clearSession()
        assertNull(session.currentHouseholdIdFlow.first())
        assertNull(session.localUserIdFlow.first())
        assertEquals("127.0.0.1", session.serverIpFlow.first())
    }

    @Test
    fun completionHoldsLocallyWhenTheServerFailsAndUncompletingStaysLocal() {
        withAppDatabase { db ->
            db.choreDao().insertChore(ChoreEntity(52, 5, "Dishes", "", 1, FrequencyUnit.DAYS, 20))
            db.choreAssignmentDao().insertAssignment(ChoreAssignmentEntity(1, 52, 51))
        }
        val repository = app.choreAssignmentRepository
        // No server runs here, so this checks that the flag is still written locally.
        runBlocking { repository.setAssignmentCompletionStatus(1, true) }
        withAppDatabase { db -> assertTrue(db.choreAssignmentDao().getAssignmentById(1)!!.isCompleted) }
        withServer { server ->
            repository.setAssignmentCompletionStatus(1, false)
            assertFalse(server.households[5]!!.chores.single().is_completed)
        }
    }
}
