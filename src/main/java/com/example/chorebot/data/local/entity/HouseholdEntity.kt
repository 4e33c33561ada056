/*
 * Room row for a household, keyed by id, with a name and an invite_code column.
 */
package com.example.chorebot.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "households")
data class HouseholdEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "invite_code") val inviteCode: String
)
