package com.example.chorebot

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.chorebot.data.local.AppDatabase
import com.example.chorebot.data.local.dataStore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Shadows.shadowOf

/**
 * The generic getter casts to ChoreBotApplication, so a different Application class fails here
 * with a ClassCastException.
 */
val app: ChoreBotApplication
    get() = ApplicationProvider.getApplicationContext()

/**
 * Forgets what outlives a test's Application under Robolectric: the DataStore's settings, and the
 * view model factory that lifecycle caches with the first Application it is given.
 */
fun clearSettings() {
    runBlocking { app.dataStore.edit { it.clear() } }
    // The field is private and static, so reflection is needed to clear it, and set takes null as
    // its receiver.
    AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

/** The app's own database file, opened by a second Room instance before MainActivity opens it. */
fun <T> withAppDatabase(block: suspend (AppDatabase) -> T): T {
    // The name must match the app's database file, or MainActivity would not see these rows. The
    // finally closes the instance even when the block throws.
    val db = Room.databaseBuilder(app, AppDatabase::class.java, "chorebot.db").build()
    return try { runBlocking { block(db) } } finally { db.close() }
}

/** Effects resume on the test's main thread, as on a device, not on the thread that completed them. */
@OptIn(ExperimentalTestApi::class)
fun mainActivityRule() = createEmptyComposeRule(StandardTestDispatcher())

/**
 * waitForIdle lets the first composition finish before the caller starts looking for nodes.
 */
fun ComposeTestRule.launchMainActivity(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).also { waitForIdle() }

/** Waits for a text, or with [gone] for its end, running the main looper meanwhile: view models collect on it. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, gone: Boolean = false) = waitUntil(5_000) {
    shadowOf(Looper.getMainLooper()).idle()
    // With gone set to true, this holds only once no node shows the text.
    onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isEmpty() == gone
}

/**
 * Runs what closing the activity left on the test dispatcher (a text field's cursor animation ends by
 * writing its state), then the main looper, which applies those writes. Left to Robolectric's reset
 * instead, Compose's snapshot notifier stops for good and the next test in the JVM never idles.
 */
fun ComposeTestRule.settle() {
    mainClock.advanceTimeByFrame()
    shadowOf(Looper.getMainLooper()).idle()
}
