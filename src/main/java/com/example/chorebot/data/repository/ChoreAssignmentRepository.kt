/*
 * Wraps the assignment DAO so callers get query flows and suspend writes, and adds one extra step:
 * marking an assignment completed also reports it to the backend through ApiService. The local
 * database is always written first, and the backend call only follows it and never rolls it back.
 */
package com.example.chorebot.data.repository

import com.example.chorebot.data.local.dao.ChoreAssignmentDao
import com.example.chorebot.data.local.dao.ChoreDao
import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import com.example.chorebot.data.remote.ApiService
import kotlinx.coroutines.flow.Flow

class ChoreAssignmentRepository(
    private val choreAssignmentDao: ChoreAssignmentDao,
    private val choreDao: ChoreDao,
    private val apiService: ApiService
) {

    /**
     * The DAO flow is obtained once, when the repository is built, so every reader of this
     * property gets the same Flow instance.
     */
    val allAssignments: Flow<List<ChoreAssignmentEntity>> = choreAssignmentDao.getAllAssignments()

    fun getAssignmentsForUser(userId: Long): Flow<List<ChoreAssignmentEntity>> {
        return choreAssignmentDao.getAssignmentsForUser(userId)
    }

    fun getAssignmentsForChore(choreId: Long): Flow<List<ChoreAssignmentEntity>> {
        return choreAssignmentDao.getAssignmentsForChore(choreId)
    }

    suspend fun insertAssignment(assignment: ChoreAssignmentEntity): Long {
        return choreAssignmentDao.insertAssignment(assignment)
    }

    suspend fun updateAssignment(assignment: ChoreAssignmentEntity) {
        choreAssignmentDao.updateAssignment(assignment)
    }

    suspend fun deleteAssignment(assignment: ChoreAssignmentEntity) {
        choreAssignmentDao.deleteAssignment(assignment)
    }

    suspend fun setAssignmentCompletionStatus(assignmentId: Long, isCompleted: Boolean) {
        // This runs before any lookup or network call, so the local flag changes even if the
        // backend step fails; passing false never contacts the backend.
        choreAssignmentDao.setAssignmentCompletionStatus(assignmentId, isCompleted)

        if (isCompleted) {
            try {
                // If the assignment or its chore is no longer found, the method returns quietly
                // and the local completion flag stays set.
                val assignment = choreAssignmentDao.getAssignmentById(assignmentId) ?: return
                val chore = choreDao.getChoreById(assignment.choreId) ?: return
                apiService.completeChore(assignment.choreId.toInt(), chore.householdId.toInt())
            } catch (e: Exception) {
                // Backend sync failed; the local update is kept.
            }
        }
    }
}
