/*
 * Runs the app's real launch path under Robolectric and keeps tests independent. start runs
 * SplashActivity, takes the intent it started and launches MainActivity with it. waitUntil and
 * idle pump the main looper so LiveData and posted work land. Each test class calls reset from
 * @After, so the next test starts both afresh.
 */
package com.ds.mine

import android.os.Looper
import com.ds.mine.data.db.MineDatabase
import com.ds.mine.view.feature.main.MainActivity
import com.ds.mine.view.feature.main.SplashActivity
import org.junit.Assert.assertTrue
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Test helper: starts the app the way Android does, waits for its database work, and clears what
 * outlives a test (Koin's global context and the database singleton).
 */
object TestApp {

    /** The last started MainActivity's controller, to recreate it as a rotation does. */
    lateinit var controller: ActivityController<MainActivity>

    fun start(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash screen must have finished after starting the main screen, or there is no
        // intent to pass on.
        assertTrue(splash.isFinishing)
        val intent = shadowOf(splash).nextStartedActivity
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = controller.get()
        idle()
        return main
    }

    /** Runs the main looper until the condition holds, while Room works on its own threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Fails the test after five seconds instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun database(): MineDatabase = MineDatabase.getDatabase(RuntimeEnvironment.getApplication())

    fun reset() {
        stopKoin()
        // The singleton is held in a static field named INSTANCE; it is closed before being set to
        // null, so the next test opens a new database.
        val field = MineDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as MineDatabase?)?.close()
        field.set(null, null)
    }
}
