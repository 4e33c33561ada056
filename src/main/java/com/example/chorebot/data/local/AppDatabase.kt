/*
 * Room database over the four entity tables, with one DAO for each table. It is at version 1 with
 * no migrations and no exported schema, so any change to an entity's columns changes the schema
 * Room checks against that version.
 */
package com.example.chorebot.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.example.chorebot.data.local.dao.ChoreAssignmentDao
import com.example.chorebot.data.local.dao.ChoreDao
import com.example.chorebot.data.local.dao.HouseholdDao
import com.example.chorebot.data.local.dao.UserDao
import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.data.local.entity.UserEntity

@Database(
    entities = [HouseholdEntity::class, UserEntity::class, ChoreEntity::class, ChoreAssignmentEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun householdDao(): HouseholdDao
    abstract fun userDao(): UserDao
    abstract fun choreDao(): ChoreDao
    abstract fun choreAssignmentDao(): ChoreAssignmentDao
}
