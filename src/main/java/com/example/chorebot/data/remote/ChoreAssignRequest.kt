/*
 * Gson sends these field names, chore_id and user_id, as the JSON keys.
 */
package com.example.chorebot.data.remote

data class ChoreAssignRequest(
    val chore_id: Int,
    val user_id: Int
)
