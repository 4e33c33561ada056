/*
 * JSON body that carries an invite code under the key invite_code.
 */
package com.example.chorebot.data.remote

data class HouseholdJoinRequest(
    val invite_code: String
)
