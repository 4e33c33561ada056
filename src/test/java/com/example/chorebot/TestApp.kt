package com.example.chorebot

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.chorebot.data.local.AppDatabase
import com.example.chorebot.data.local.dataStore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher

/** The app under test, its session cleared: the DataStore outlives a test under Robolectric. */
val app: ChoreBotApplication
    get() = ApplicationProvider.getApplicationContext<ChoreBotApplication>().also {
        runBlocking { it.dataStore.edit { prefs -> prefs.clear() } }
    }

/** The app's own database file, opened by a second Room instance before MainActivity opens it. */
fun <T> withAppDatabase(block: suspend (AppDatabase) -> T): T {
    val db = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java, "chorebot.db").build()
    return try { runBlocking { block(db) } } finally { db.close() }
}

/** Effects resume on the test's main thread, as on a device, not on the thread that completed them. */
@OptIn(ExperimentalTestApi::class)
fun mainActivityRule() = createEmptyComposeRule(StandardTestDispatcher())

fun ComposeTestRule.launchMainActivity(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).also { waitForIdle() }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitUntil(5_000) {
    onAllNodes(androidx.compose.ui.test.hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
}
