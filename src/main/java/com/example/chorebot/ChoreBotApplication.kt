/*
 * Builds the app's shared objects once, in onCreate: the session store, the Room database, an
 * OkHttp client, a Retrofit ApiService over that client, and four repositories that combine the
 * DAOs with the API. Screens reach these through the application context, so the lateinit fields
 * must not be read before onCreate has run. A request that cannot connect is reported in two ways:
 * the IOException still reaches the caller, and a Unit is offered to networkErrors.
 */
package com.example.chorebot

import android.app.Application
import androidx.room.Room
import com.example.chorebot.data.local.AppDatabase
import com.example.chorebot.data.local.SessionManager
import com.example.chorebot.data.remote.ApiService
import com.example.chorebot.data.repository.ChoreAssignmentRepository
import com.example.chorebot.data.repository.ChoreRepository
import com.example.chorebot.data.repository.HouseholdRepository
import com.example.chorebot.data.repository.UserRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

class ChoreBotApplication : Application() {
    lateinit var sessionManager: SessionManager
    lateinit var householdRepository: HouseholdRepository
    lateinit var userRepository: UserRepository
    lateinit var choreRepository: ChoreRepository
    lateinit var choreAssignmentRepository: ChoreAssignmentRepository

    /**
     * extraBufferCapacity of 1 lets the interceptor's non-suspending tryEmit succeed while one
     * signal waits for a slow collector. With no collector the signal is dropped, because there is
     * no replay.
     */
    private val _networkErrors = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits each time a request cannot reach the server. */
    val networkErrors: SharedFlow<Unit> = _networkErrors

    override fun onCreate() {
        super.onCreate()
        sessionManager = SessionManager(this)
        // build() only configures the database, and Room opens the chorebot.db file the first time
        // a DAO uses it.
        val database = Room.databaseBuilder(this, AppDatabase::class.java, "chorebot.db").build()

        // Every request goes to port 8000 of the server address saved at Setup.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val ip = runBlocking { sessionManager.serverIpFlow.first() }
            // The address is read again for every request, so an address saved at Setup applies
            // from the next call on.
            val request = chain.request().run {
                // With no saved address, or a blank one, the request goes out unchanged to the
                // localhost base URL. Otherwise only the host and port change, and the path and
                // query stay as they are.
                if (ip.isNullOrBlank()) this else newBuilder().url(url.newBuilder().host(ip).port(8000).build()).build()
            }
            try {
                chain.proceed(request)
            } catch (e: IOException) {
                _networkErrors.tryEmit(Unit)
                // Rethrowing lets the failure reach Retrofit, so the repositories' catch blocks
                // can fall back to local storage.
                throw e
            }
        }.build()
        val apiService = Retrofit.Builder()
            .baseUrl("http://localhost:8000/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)

        householdRepository = HouseholdRepository(
            database.householdDao(), database.userDao(), database.choreDao(), apiService, database
        )
        userRepository = UserRepository(database.userDao(), apiService)
        choreRepository = ChoreRepository(database.choreDao(), apiService)
        choreAssignmentRepository = ChoreAssignmentRepository(
            database.choreAssignmentDao(), database.choreDao(), apiService
        )
    }
}
