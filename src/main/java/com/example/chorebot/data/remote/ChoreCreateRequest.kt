/*
 * Body sent by ApiService.createChore, where description may be null.
 */
package com.example.chorebot.data.remote

data class ChoreCreateRequest(
    val title: String,
    val description: String?,
    val household_id: Int
)
