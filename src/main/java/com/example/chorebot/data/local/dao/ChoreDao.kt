package com.example.chorebot.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for [ChoreEntity].
 *
 * All queries that return [kotlinx.coroutines.flow.Flow] observe changes to
 * the `chores` table and re-emit whenever the data changes.
 */
@Dao
interface ChoreDao {

    // ─── Read operations ─────────────────────────────────────────────────────

    /**
     * Observe all chores.
     *
     * Returns a [Flow] that emits an updated list whenever the `chores` table changes.
     */
    @Query("SELECT * FROM chores ORDER BY recurrence_start_date_millis ASC, title ASC")
    fun getAllChores(): Flow<List<ChoreEntity>>

    /**
     * Observe all chores that belong to a specific household.
     *
     * Rows with a null [ChoreEntity.householdId] are excluded.
     *
     * @param householdId The household whose chores to observe.
     * @return A [Flow] emitting the filtered list on every data change.
     */
    @Query("SELECT * FROM chores WHERE household_id = :householdId ORDER BY recurrence_start_date_millis ASC, title ASC")
    fun getChoresByHousehold(householdId: Long): Flow<List<ChoreEntity>>

    /**
     * Fetch a single chore by its primary key.
     *
     * @return The matching [ChoreEntity], or `null` if no row exists with that ID.
     */
    @Query("SELECT * FROM chores WHERE id = :choreId")
    suspend fun getChoreById(choreId: Long): ChoreEntity?

    /**
     * Observe all chores that use a specific [FrequencyUnit].
     *
     * @param unit The frequency unit to filter by.
     * @return A [Flow] emitting the filtered list on every data change.
     */
    @Query("SELECT * FROM chores WHERE frequency_unit = :unit ORDER BY recurrence_start_date_millis ASC, title ASC")
    fun getChoresByFrequencyUnit(unit: FrequencyUnit): Flow<List<ChoreEntity>>

    // ─── Write operations ────────────────────────────────────────────────────

    /**
     * Insert a new chore into the database.
     *
     * Uses [OnConflictStrategy.REPLACE] — if a chore with the same primary key
     * already exists, it is silently overwritten.
     *
     * @return Row ID of the inserted chore.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChore(chore: ChoreEntity): Long

    /**
     * Insert multiple chores in a single transaction.
     *
     * @param chores The list of chores to insert atomically.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChores(chores: List<ChoreEntity>)

    /**
     * Persist changes to an existing chore.
     *
     * Room generates an UPDATE targeting the row identified by the entity's primary key.
     */
    @Update
    suspend fun updateChore(chore: ChoreEntity)

    /**
     * Delete a chore row.
     */
    @Delete
    suspend fun deleteChore(chore: ChoreEntity)

    /**
     * Delete a single chore by its primary key without loading it into memory first.
     *
     * Prefer this over [deleteChore] when only the ID is available.
     *
     * @param choreId The primary key of the chore to remove.
     */
    @Query("DELETE FROM chores WHERE id = :choreId")
    suspend fun deleteChoreById(choreId: Long)

    /**
     * Remove every chore that belongs to [householdId].
     *
     * Chores with a null [ChoreEntity.householdId] are untouched.
     *
     * @param householdId The household whose chores to delete.
     */
    @Query("DELETE FROM chores WHERE household_id = :householdId")
    suspend fun deleteChoresByHousehold(householdId: Long)

    /**
     * Delete every row in the `chores` table.
     */
    @Query("DELETE FROM chores")
    suspend fun deleteAllChores()
}
