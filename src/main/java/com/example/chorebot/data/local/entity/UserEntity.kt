/*
 * Room row for a household member. The name is stored in the username column, and points start at
 * zero.
 */
package com.example.chorebot.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "household_id") val householdId: Long,
    @ColumnInfo(name = "username") val name: String,
    val points: Int = 0
)
