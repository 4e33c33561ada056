package com.example.chorebot.data.repository

import com.example.chorebot.data.local.dao.ChoreDao
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.remote.ApiService
import com.example.chorebot.data.remote.ChoreCreateRequest
import kotlinx.coroutines.flow.Flow

class ChoreRepository(
    private val choreDao: ChoreDao,
    private val apiService: ApiService
) {

    /**
     * This holds every household's chores, so callers filter by household id.
     */
    val allChores: Flow<List<ChoreEntity>> = choreDao.getAllChores()

    /**
     * Creates the chore on the server and stores it under the server's id; when the server
     * cannot be reached the chore is kept locally with an id from the DAO.
     */
    suspend fun insertChore(chore: ChoreEntity): Long {
        return try {
            // Any exception falls back to the local insert, whether the server is unreachable or
            // rejects the request.
            val response = apiService.createChore(
                ChoreCreateRequest(chore.title, chore.description, chore.householdId.toInt())
            )
            choreDao.insertChore(chore.copy(id = response.id.toLong()))
        } catch (_: Exception) {
            choreDao.insertChore(chore)
        }
    }

    /**
     * Removes only the local row.
     */
    suspend fun deleteChore(chore: ChoreEntity) {
        choreDao.deleteChore(chore)
    }
}
