/*
 * Keeps households, their members and their chores in the local Room database in step with the
 * remote API. Creating and joining try the server first, then write its response locally through
 * applySyncPayload in one transaction. If that fails, creating stores a household locally and
 * joining looks for a cached one. syncFromInviteCode has no fallback, so its errors reach the
 * caller. Invite codes are trimmed and uppercased before any lookup or request.
 */
package com.example.chorebot.data.repository

import androidx.room.withTransaction
import com.example.chorebot.data.local.AppDatabase
import com.example.chorebot.data.local.dao.ChoreDao
import com.example.chorebot.data.local.dao.HouseholdDao
import com.example.chorebot.data.local.dao.UserDao
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.data.local.entity.UserEntity
import com.example.chorebot.data.remote.ApiService
import com.example.chorebot.data.remote.HouseholdCreateRequest
import com.example.chorebot.data.remote.HouseholdSyncResponse
import kotlinx.coroutines.flow.Flow
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

class HouseholdRepository(
    private val householdDao: HouseholdDao,
    private val userDao: UserDao,
    private val choreDao: ChoreDao,
    private val apiService: ApiService,
    private val database: AppDatabase
) {

    /**
     * Read straight from the DAO, so it reflects local rows only, including ones written by a
     * sync.
     */
    val allHouseholds: Flow<List<HouseholdEntity>> = householdDao.getAllHouseholds()

    suspend fun getHouseholdById(id: Long): HouseholdEntity? {
        return householdDao.getHouseholdById(id)
    }

    suspend fun getHouseholdByInviteCode(inviteCode: String): HouseholdEntity? {
        // Generated codes use only uppercase letters and digits, so normalizing input lets "
        // ab12cd34 " match a stored "AB12CD34".
        return householdDao.getHouseholdByInviteCode(inviteCode.trim().uppercase())
    }

    suspend fun createHousehold(name: String): HouseholdEntity {
        // A blank or whitespace-only name becomes "My Household" and is used both on the server
        // and in the offline fallback.
        val cleanedName = name.trim().ifBlank { "My Household" }
        return try {
            val response = apiService.createHousehold(HouseholdCreateRequest(name = cleanedName))
            applySyncPayload(response)

            // Re-reads the row that applySyncPayload just wrote. The entity is built from the
            // response only if that read returns null.
            householdDao.getHouseholdById(response.id.toLong())
                ?: HouseholdEntity(
                    id = response.id.toLong(),
                    name = response.name,
                    inviteCode = response.invite_code
                )
        } catch (_: Exception) {
            // Local fallback keeps household creation functional offline.
            val household = HouseholdEntity(
                id = 0L,
                name = cleanedName,
                inviteCode = generateInviteCode()
            )
            // Reached on any exception, not just network errors; a failure inside applySyncPayload
            // also lands here. The returned insert id is copied into the entity returned to the
            // caller.
            val id = householdDao.insertHousehold(household)
            household.copy(id = id)
        }
    }

    suspend fun joinHousehold(inviteCode: String): HouseholdEntity {
        val normalizedCode = inviteCode.trim().uppercase()

        // Joining is a sync by invite code. On failure, a household already cached under the same
        // normalized code is returned; otherwise a plain Exception is thrown.
        return try {
            val response = apiService.syncHousehold(normalizedCode)
            applySyncPayload(response)

            householdDao.getHouseholdById(response.id.toLong())
                ?: HouseholdEntity(
                    id = response.id.toLong(),
                    name = response.name,
                    inviteCode = response.invite_code
                )
        } catch (_: Exception) {
            // Reuse a cached local household if the server is unavailable.
            householdDao.getHouseholdByInviteCode(normalizedCode)
                ?: throw Exception("Server unreachable and no local household found for that invite code.")
        }
    }

    suspend fun syncFromInviteCode(inviteCode: String) {
        val normalizedCode = inviteCode.trim().uppercase()
        // Unlike create and join, there is no catch here, so network or database errors go to the
        // caller.
        val response = apiService.syncHousehold(normalizedCode)
        applySyncPayload(response)
    }

    suspend fun insertHousehold(household: HouseholdEntity): Long {
        return householdDao.insertHousehold(household)
    }

    suspend fun updateHousehold(household: HouseholdEntity) {
        householdDao.updateHousehold(household)
    }

    suspend fun deleteHousehold(household: HouseholdEntity) {
        householdDao.deleteHousehold(household)
    }

    private suspend fun applySyncPayload(payload: HouseholdSyncResponse) {
        // Runs every delete and insert in one Room transaction, so a failure partway rolls back.
        // The household is never left stripped of its members or chores.
        database.withTransaction {
            val householdId = payload.id.toLong()

            // Source of truth is server; clear local rows scoped to this household.
            choreDao.deleteChoresByHousehold(householdId)
            userDao.deleteUsersByHousehold(householdId)

            val existing = householdDao.getHouseholdById(householdId)
                ?: HouseholdEntity(id = householdId, name = payload.name, inviteCode = payload.invite_code)

            // Replace the row to keep local metadata in sync with backend name/invite.
            householdDao.deleteHousehold(existing)
            // The household row is written with the server's name and invite code.
            householdDao.insertHousehold(
                HouseholdEntity(
                    id = householdId,
                    name = payload.name,
                    inviteCode = payload.invite_code
                )
            )

            // Stored members are only those in the payload, since this household's users were
            // deleted above. Their ids are converted to Long.
            userDao.insertUsers(
                payload.members.map { member ->
                    UserEntity(
                        id = member.id.toLong(),
                        householdId = householdId,
                        name = member.name
                    )
                }
            )

            // Chores from the server are always stored with a fixed one-day frequency and 20 points;
            // any frequency or points the server sends are not carried over.
            choreDao.insertChores(
                payload.chores.map { chore ->
                    ChoreEntity(
                        id = chore.id.toLong(),
                        householdId = householdId,
                        title = chore.title,
                        description = chore.description ?: "",
                        frequencyValue = 1,
                        frequencyUnit = FrequencyUnit.DAYS,
                        pointsValue = 20
                    )
                }
            )
        }
    }

    companion object {
        /**
         * Created once and shared by every generateInviteCode call.
         */
        private val inviteCodeRandom = SecureRandom().asKotlinRandom()

        /**
         * Draws 8 characters from 36 symbols (26 letters plus 10 digits), giving 36^8 =
         * 2,821,109,907,456 possible codes.
         */
        fun generateInviteCode(): String {
            val allowedChars = ('A'..'Z') + ('0'..'9')
            return (1..8)
                .map { allowedChars.random(inviteCodeRandom) }
                .joinToString("")
        }
    }
}
