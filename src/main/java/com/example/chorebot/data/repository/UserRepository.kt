package com.example.chorebot.data.repository

import com.example.chorebot.data.local.dao.UserDao
import com.example.chorebot.data.local.entity.UserEntity
import com.example.chorebot.data.remote.ApiService
import com.example.chorebot.data.remote.UserCreateRequest
import kotlinx.coroutines.flow.Flow

class UserRepository(
    private val userDao: UserDao,
    private val apiService: ApiService
) {

    val allUsers: Flow<List<UserEntity>> = userDao.getAllUsers()

    /**
     * Creates the member on the server and stores it under the server's id; when the server
     * cannot be reached the member is kept locally with an id from the DAO. Returns the id.
     */
    suspend fun createUser(name: String, householdId: Long): Long {
        // The name is trimmed once, so both the server and the local row get the same value: " Ann
        // " becomes "Ann".
        val user = UserEntity(householdId = householdId, name = name.trim())
        return try {
            val response = apiService.createUser(UserCreateRequest(user.name, householdId.toInt()))
            // The server's id replaces the default 0, and the insert returns that id.
            userDao.insertUser(user.copy(id = response.id.toLong()))
        } catch (_: Exception) {
            userDao.insertUser(user)
        }
    }

    /**
     * Removes only the local row.
     */
    suspend fun deleteUser(user: UserEntity) {
        userDao.deleteUser(user)
    }

    /**
     * points may be negative; unticking a chore passes minus its value.
     */
    suspend fun addPointsToUser(userId: Long, points: Int) {
        userDao.addPointsToUser(userId, points)
    }
}
