/*
 * A member as the server returns it; the repositories widen the Int id to Long.
 */
package com.example.chorebot.data.remote

data class UserResponse(
    val id: Int,
    val name: String
)
