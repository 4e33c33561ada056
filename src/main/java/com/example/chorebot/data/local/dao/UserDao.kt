package com.example.chorebot.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.chorebot.data.local.entity.UserEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for [UserEntity].
 *
 * [getAllUsers], [getUsersByHousehold] return [kotlinx.coroutines.flow.Flow]
 * so UI observers automatically re-emit whenever the `users` table changes.
 */
@Dao
interface UserDao {

    // ─── Read operations ─────────────────────────────────────────────────────

    /**
     * Observe all users in the database, ordered by username ascending.
     *
     * Emits a new list whenever the `users` table changes.
     */
    @Query("SELECT * FROM users ORDER BY username ASC")
    fun getAllUsers(): Flow<List<UserEntity>>

    /**
     * Observe all users that belong to a specific household, ordered by username ascending.
     *
     * Rows with a null [UserEntity.householdId] are excluded.
     *
     * @param householdId The household to filter by.
     * @return A [Flow] emitting the filtered list on every data change.
     */
    @Query("SELECT * FROM users WHERE household_id = :householdId ORDER BY username ASC")
    fun getUsersByHousehold(householdId: Long): Flow<List<UserEntity>>

    /**
     * Fetch a single user by primary key.
     *
     * @return The matching [UserEntity], or `null` if no row exists.
     */
    @Query("SELECT * FROM users WHERE id = :userId")
    suspend fun getUserById(userId: Long): UserEntity?

    // ─── Write operations ────────────────────────────────────────────────────

    /**
     * Insert a new user.
     *
     * Uses [OnConflictStrategy.REPLACE] — if a row with the same [UserEntity.id] already exists,
     * it is silently overwritten.
     *
     * @return Row ID of the newly inserted user.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: UserEntity): Long

    /**
     * Insert multiple users in a single transaction.
     *
     * @param users The list to insert atomically.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsers(users: List<UserEntity>)

    /**
     * Persist changes to an existing user.
     *
     * Room generates an UPDATE targeting the row identified by the entity's primary key.
     */
    @Update
    suspend fun updateUser(user: UserEntity)

    /**
     * Delete a user row.
     */
    @Delete
    suspend fun deleteUser(user: UserEntity)

    /**
     * Deletes all users that belong to a specific household.
     */
    @Query("DELETE FROM users WHERE household_id = :householdId")
    suspend fun deleteUsersByHousehold(householdId: Long)

    /**
     * Increment the reward points of a specific user.
     */
    @Query("UPDATE users SET points = points + :points WHERE id = :userId")
    suspend fun addPointsToUser(userId: Long, points: Int)

    /**
     * Deletes a user by their unique ID.
     */
    @Query("DELETE FROM users WHERE id = :userId")
    suspend fun deleteUserById(userId: Long)

    /**
     * Delete all users from the database.
     */
    @Query("DELETE FROM users")
    suspend fun deleteAllUsers()
}
