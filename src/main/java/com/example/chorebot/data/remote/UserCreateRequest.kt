/*
 * Body for creating a member; callers narrow the Long household id to Int.
 */
package com.example.chorebot.data.remote

data class UserCreateRequest(
    val name: String,
    val household_id: Int
)
