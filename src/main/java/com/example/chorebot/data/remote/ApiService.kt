/*
 * Retrofit interface whose suspend functions make the household, chore and user HTTP calls and
 * return the parsed response classes.
 */
package com.example.chorebot.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("/households/sync/{inviteCode}")
    suspend fun syncHousehold(@Path("inviteCode") inviteCode: String): HouseholdSyncResponse

    /**
     * Called with no argument, it sends a default HouseholdCreateRequest with the default name.
     */
    @POST("/households/create")
    suspend fun createHousehold(@Body request: HouseholdCreateRequest = HouseholdCreateRequest()): HouseholdSyncResponse

    @POST("/households/join")
    suspend fun joinHousehold(@Body request: HouseholdJoinRequest): HouseholdSyncResponse

    /**
     * The household ID travels as a query parameter, not a path segment.
     */
    @GET("/chores")
    suspend fun getChores(@Query("household_id") householdId: Int): List<ChoreResponse>

    @POST("/chores")
    suspend fun createChore(@Body request: ChoreCreateRequest): ChoreResponse

    @POST("/chores/assign")
    suspend fun assignChore(@Body request: ChoreAssignRequest): ChoreResponse

    /**
     * The chore ID goes in the path and the household ID in the query string.
     */
    @POST("/chores/{chore_id}/complete")
    suspend fun completeChore(@Path("chore_id") choreId: Int, @Query("household_id") householdId: Int): ChoreResponse

    @POST("/users")
    suspend fun createUser(@Body request: UserCreateRequest): UserResponse
}
