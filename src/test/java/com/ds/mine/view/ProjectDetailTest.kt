/*
 * Drives the task screen through the real app. Each test stores a project with tasks, starts from
 * the splash screen and taps the project's row. It then uses the fab, checkboxes, clear buttons
 * and drag handles as a user would. After each change it checks both the screen and the
 * repositories, since tasks reach the database only when the detail screen stops. The helpers take
 * the navigation host's primary fragment as the current screen and read rows through their view
 * holders, so a row must be laid out before it is read.
 */
package com.ds.mine.view

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ds.mine.R
import com.ds.mine.TestApp
import com.ds.mine.domain.model.Project
import com.ds.mine.domain.model.Task
import com.ds.mine.domain.repo.ProjectRepo
import com.ds.mine.domain.repo.TaskRepo
import com.ds.mine.view.feature.main.MainActivity
import com.ds.mine.view.feature.project.detail.ProjectDetailFragment
import com.ds.mine.view.feature.project.detail.ProjectDetailViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ProjectDetailTest {

    private val projects: ProjectRepo get() = GlobalContext.get().get()
    private val tasks: TaskRepo get() = GlobalContext.get().get()

    @After
    fun tearDown() = TestApp.reset()

    private fun store(name: String, vararg taskNames: String): Project = runBlocking {
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 10) }.time
        val project = projects.save(Project.newInstance(name, due))
        // Positions follow the given order, so the tasks list in the order they are named.
        tasks.save(taskNames.mapIndexed { i, task -> Task.newInstance(project.id!!, task, false, i) })
        project
    }

    private fun MainActivity.detail() = supportFragmentManager.findFragmentById(R.id.mainNavHostFragment)!!
        .childFragmentManager.primaryNavigationFragment!!

    private fun MainActivity.screen(): View = detail().requireView()

    private fun MainActivity.recycler(): RecyclerView = screen().findViewById(R.id.recyclerView)

    /**
     * Fails with a NullPointerException if the row has no laid-out view holder yet.
     */
    private fun MainActivity.row(position: Int): View =
        recycler().findViewHolderForAdapterPosition(position)!!.itemView

    private fun MainActivity.taskNames() = (0 until recycler().adapter!!.itemCount)
        .map { row(it).findViewById<EditText>(R.id.editText).text.toString() }

    private fun MainActivity.waitForTasks(n: Int) = TestApp.waitUntil { recycler().adapter!!.itemCount == n }

    /** Starts the app and taps the project's row on the Active tab. */
    private fun openFromStart(): MainActivity {
        val main = TestApp.start()
        // On the list screen recycler() is the project list, so this waits for the one stored
        // project's row.
        main.waitForTasks(1)
        return main.apply { open() }
    }

    private fun MainActivity.open() {
        row(0).performClick()
        TestApp.waitUntil { detail() is ProjectDetailFragment }
        TestApp.idle()
    }

    /** Back to the list; the tasks are saved as the detail screen stops. */
    private fun MainActivity.back(): View {
        onBackPressed()
        // Waits until the list screen is back and shows its single project row again.
        TestApp.waitUntil { screen().findViewById<View>(R.id.projectListPager) != null && recycler().adapter!!.itemCount == 1 }
        return row(0)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tappingARowOpensItsTasksAndBackReturns() {
        store("House", "paint", "clean")
        var main = openFromStart()
        assertEquals("House", main.supportActionBar!!.title.toString())
        main.waitForTasks(2)
        assertEquals(listOf("paint", "clean"), main.taskNames())
        // The detail screen adds no toolbar menu items.
        assertEquals(0, main.findViewById<Toolbar>(R.id.mainToolbar).menu.size())

        // Recreating the activity, as a rotation does, must bring back the same title and both
        // tasks.
        main = TestApp.controller.recreate().get()
        main.waitForTasks(2)
        assertEquals("House", main.supportActionBar!!.title.toString())

        main.back()
        assertEquals("Mine", main.supportActionBar!!.title.toString())
        main.open()
        // Up navigation is handled and returns to the project list.
        assertTrue(main.onSupportNavigateUp())
        TestApp.waitUntil { main.screen().findViewById<View>(R.id.projectListPager) != null }
    }

    @Test
    fun addedTasksAreSavedAndTheListShowsTheProgress() {
        val project = store("Trip")
        val main = openFromStart()
        val fab = main.findViewById<View>(R.id.mainFab)
        listOf("tickets", "bags", "hotel").forEachIndexed { i, name ->
            fab.performClick()
            TestApp.idle()
            // The third task is checked before it gets its name.
            if (i == 2) main.row(i).findViewById<CheckBox>(R.id.checkBox).performClick()
            main.row(i).findViewById<EditText>(R.id.editText).setText(name)
        }
        main.row(0).findViewById<CheckBox>(R.id.checkBox).performClick()
        // Tickets and hotel are checked and bags is not: 2 of 3 complete shows as 66% in the
        // header.
        assertEquals("66%", main.screen().text(R.id.projectPercent))

        // Leaving the screen stores the tasks. The list row then shows the same progress once the
        // project is read again.
        val row = main.back()
        TestApp.waitUntil { row.text(R.id.projectPercent) == "66%" }
        val stored = runBlocking { tasks.list(project.id!!) }
        assertEquals(listOf("tickets", "bags", "hotel"), stored.map { it.name })
        assertEquals(listOf(true, false, true), stored.map { it.isComplete })
        assertEquals(66, runBlocking { projects.get(project.id!!) }.progress)

        main.open()
        main.waitForTasks(3)
        assertEquals(listOf("tickets", "bags", "hotel"), main.taskNames())
        assertTrue(main.row(2).findViewById<CheckBox>(R.id.checkBox).isChecked)
    }

    @Test
    fun clearButtonDeletesTheTask() {
        val project = store("Car", "oil", "tyres", "wash")
        val main = openFromStart()
        main.waitForTasks(3)

        // Clears the middle task, tyres.
        main.row(1).findViewById<View>(R.id.clearButton).performClick()
        main.waitForTasks(2)
        assertEquals(listOf("oil", "wash"), main.taskNames())
        // The database catches up on its own, so it is polled.
        TestApp.waitUntil { runBlocking { tasks.list(project.id!!) }.map { it.name } == listOf("oil", "wash") }

        // A task already gone from the database is reported as not deleted and its row stays.
        runBlocking { tasks.delete(tasks.list(project.id!!).last()) }
        main.row(1).findViewById<View>(R.id.clearButton).performClick()
        // The result is read from the fragment's view model, since the screen itself looks
        // unchanged.
        val model = ViewModelProvider(main.detail()).get(ProjectDetailViewModel::class.java)
        TestApp.waitUntil { model.viewState.value?.deletedTask == Pair(1, false) }
        assertEquals(listOf("oil", "wash"), main.taskNames())
    }

    private fun RecyclerView.touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // A single-pointer event at the given point in the list's coordinates, timestamped now.
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun draggingTheHandleReordersAndTheOrderIsKept() {
        val project = store("Move", "first", "second", "third")
        val main = openFromStart()
        main.waitForTasks(3)

        val recycler = main.recycler()
        val first = main.row(0)
        val handle = first.findViewById<View>(R.id.dragButton)
        // The handle sits in a container within the row, so the three left offsets are added to
        // reach its centre in list coordinates.
        val x = first.left + (handle.parent as View).left + handle.left + handle.width / 2f
        var y = first.top + handle.top + handle.height / 2f
        recycler.touch(MotionEvent.ACTION_DOWN, x, y)
        // Ten moves of a sixth of a row each carry the finger about 1.7 rows down, past the second
        // row but not the third. A looper pass after each move lets ItemTouchHelper react.
        repeat(10) {
            y += first.height / 6f
            recycler.touch(MotionEvent.ACTION_MOVE, x, y)
            TestApp.idle()
        }
        recycler.touch(MotionEvent.ACTION_UP, x, y)
        TestApp.idle()
        assertEquals(listOf("second", "first", "third"), main.taskNames())

        main.back()
        // Waits for the saved positions to list in the dragged order.
        TestApp.waitUntil { runBlocking { tasks.list(project.id!!) }.map { it.name } == listOf("second", "first", "third") }
        main.open()
        main.waitForTasks(3)
        // Reopening the screen reads the order back from the database.
        assertEquals(listOf("second", "first", "third"), main.taskNames())
    }
}
