package com.example.chorebot.data.remote

/**
 * Chore returned by the chore endpoints, where description and assigned_user_id may be null.
 */
data class ChoreResponse(
    val id: Int,
    val title: String,
    val description: String?,
    val is_completed: Boolean,
    val assigned_user_id: Int?,
    val household_id: Int
)
