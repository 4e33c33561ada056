/*
 * Room DAO for the households table that inserts, updates and deletes HouseholdEntity rows, looks
 * one up by ID or invite code, and observes the whole table as a Flow.
 */
package com.example.chorebot.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.chorebot.data.local.entity.HouseholdEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HouseholdDao {
    /**
     * With REPLACE, a household whose primary key already exists is overwritten, and the returned
     * Long is its row ID.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHousehold(household: HouseholdEntity): Long

    @Update
    suspend fun updateHousehold(household: HouseholdEntity)

    /**
     * Returns null when no row matches, as the invite-code lookup does.
     */
    @Query("SELECT * FROM households WHERE id = :id")
    suspend fun getHouseholdById(id: Long): HouseholdEntity?

    @Query("SELECT * FROM households WHERE invite_code = :inviteCode")
    suspend fun getHouseholdByInviteCode(inviteCode: String): HouseholdEntity?

    @Delete
    suspend fun deleteHousehold(household: HouseholdEntity)

    /**
     * Unordered, and re-emits whenever the households table changes.
     */
    @Query("SELECT * FROM households")
    fun getAllHouseholds(): Flow<List<HouseholdEntity>>

    @Query("DELETE FROM households")
    suspend fun deleteAllHouseholds()
}
