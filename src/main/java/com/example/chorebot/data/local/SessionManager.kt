/*
 * Persists the current household, local user, invite code and server address as DataStore
 * preferences and exposes each as a flow that emits null while its key is unset. Session values
 * are written together in single edit transactions. Clearing removes the session keys but leaves
 * the server address in place.
 */
package com.example.chorebot.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.Locale

class SessionManager(private val context: Context) {

    companion object {
        val CURRENT_HOUSEHOLD_ID = intPreferencesKey("current_household_id")
        val LOCAL_USER_ID = intPreferencesKey("local_user_id")
        val SERVER_IP = stringPreferencesKey("server_ip")
        val INVITE_CODE = stringPreferencesKey("invite_code")
    }

    val currentHouseholdIdFlow: Flow<Int?> = context.dataStore.data.map { it[CURRENT_HOUSEHOLD_ID] }
    val localUserIdFlow: Flow<Int?> = context.dataStore.data.map { it[LOCAL_USER_ID] }
    val serverIpFlow: Flow<String?> = context.dataStore.data.map { it[SERVER_IP] }

    // A blank stored invite code is reported as no code at all
    val inviteCodeFlow: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[INVITE_CODE]?.takeIf { it.isNotBlank() }
    }

    /**
     * Writes all three session keys in one edit; the code is trimmed and uppercased with
     * Locale.ROOT, so " ab12 " is stored as "AB12" whatever the device language.
     */
    suspend fun saveFullSession(householdId: Int, userId: Int, inviteCode: String) {
        context.dataStore.edit { preferences ->
            preferences[CURRENT_HOUSEHOLD_ID] = householdId
            preferences[LOCAL_USER_ID] = userId
            preferences[INVITE_CODE] = inviteCode.trim().uppercase(Locale.ROOT)
        }
    }

    /**
     * Leaves any stored invite code untouched, so a previously saved code stays in place.
     */
    suspend fun saveSession(householdId: Int, userId: Int) {
        context.dataStore.edit { preferences ->
            preferences[CURRENT_HOUSEHOLD_ID] = householdId
            preferences[LOCAL_USER_ID] = userId
        }
    }

    /**
     * Stored as given, with no trimming or validation.
     */
    suspend fun saveServerIp(ip: String) {
        context.dataStore.edit { preferences -> preferences[SERVER_IP] = ip }
    }

    suspend fun clearSession() {
        context.dataStore.edit { preferences ->
            preferences.remove(CURRENT_HOUSEHOLD_ID)
            preferences.remove(LOCAL_USER_ID)
            preferences.remove(INVITE_CODE)
        }
    }
}
