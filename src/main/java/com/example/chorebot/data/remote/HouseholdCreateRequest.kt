package com.example.chorebot.data.remote

/**
 * Body for ApiService.createHousehold, and leaving out name sends the default.
 */
data class HouseholdCreateRequest(
    val name: String = "My Household"
)
