/*
 * Room row linking a chore to a user, with a completion flag. An id of 0 lets Room assign the key.
 */
package com.example.chorebot.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "chore_assignments")
data class ChoreAssignmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val choreId: Long,
    val userId: Long,
    val isCompleted: Boolean = false
)
