/*
 * Room row for a household's chore: it recurs every frequencyValue units, is worth pointsValue,
 * and has a recurrence start in epoch milliseconds that defaults to when the object was created.
 */
package com.example.chorebot.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "chores")
data class ChoreEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "household_id") val householdId: Long,
    val title: String,
    val description: String,
    val frequencyValue: Int,
    @ColumnInfo(name = "frequency_unit") val frequencyUnit: FrequencyUnit,
    val pointsValue: Int,
    @ColumnInfo(name = "recurrence_start_date_millis") val recurrenceStartDateMillis: Long = System.currentTimeMillis()
)
