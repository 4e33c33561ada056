/*
 * Backs a household management screen: it exposes users and chores limited to the session's
 * current household and launches repository writes in viewModelScope. Each list combines a full
 * repository flow with currentHouseholdIdFlow, so it is filtered again whenever either source
 * emits, and it is empty while no household is selected. The write methods return nothing, so
 * callers see a change only when those list flows emit again.
 */
package com.example.chorebot.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.SessionManager
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.data.local.entity.UserEntity
import com.example.chorebot.data.repository.ChoreRepository
import com.example.chorebot.data.repository.UserRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ManageHouseholdViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast throws ClassCastException if the running Application is not a ChoreBotApplication,
     * so this ViewModel only works inside that app.
     */
    private val app = application as ChoreBotApplication
    private val userRepo = app.userRepository
    private val choreRepo = app.choreRepository
    private val sessionManager = app.sessionManager

    // Filtered flows based on the active household
    val usersList: StateFlow<List<UserEntity>> = combine(
        userRepo.allUsers,
        sessionManager.currentHouseholdIdFlow
    ) { users, houseId ->
        if (houseId != null) users.filter { it.householdId == houseId.toLong() } else emptyList()
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * The household id is turned into a Long with toLong before it is compared, so household 3
     * keeps only chores whose householdId is 3L. SharingStarted.Lazily starts collecting on the
     * first subscriber and keeps going until viewModelScope is cleared; until the first result,
     * collectors see emptyList.
     */
    val choresList: StateFlow<List<ChoreEntity>> = combine(
        choreRepo.allChores,
        sessionManager.currentHouseholdIdFlow
    ) { chores, houseId ->
        if (houseId != null) chores.filter { it.householdId == houseId.toLong() } else emptyList()
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // User actions
    fun addUser(householdId: Long, name: String, role: String) {
        // The write runs in viewModelScope, so it is cancelled if the ViewModel is cleared before
        // it finishes.
        viewModelScope.launch {
            userRepo.createUser(name, householdId)
        }
    }

    fun removeUser(user: UserEntity) {
        viewModelScope.launch {
            userRepo.deleteUser(user)
        }
    }

    // Chore actions including pointsValue
    fun addChore(
        householdId: Long,
        title: String,
        description: String,
        quantity: Int,
        unit: FrequencyUnit,
        pointsValue: Int = 20 // Default points
    ) {
        // Quantity and unit are stored together as the chore's frequency, and pointsValue is 20
        // when the caller leaves it out; any other ChoreEntity fields take their constructor
        // defaults.
        viewModelScope.launch {
            choreRepo.insertChore(
                ChoreEntity(
                    householdId = householdId,
                    title = title,
                    description = description,
                    frequencyValue = quantity,
                    frequencyUnit = unit,
                    pointsValue = pointsValue // Save the point value
                )
            )
        }
    }

    fun removeChore(chore: ChoreEntity) {
        viewModelScope.launch {
            choreRepo.deleteChore(chore)
        }
    }
}
