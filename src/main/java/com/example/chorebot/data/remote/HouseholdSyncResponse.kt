package com.example.chorebot.data.remote

/**
 * Household returned by the create, join and sync calls, with its members and chores.
 */
data class HouseholdSyncResponse(
    val id: Int,
    val invite_code: String,
    val name: String,
    val members: List<UserResponse>,
    val chores: List<ChoreResponse>
)
