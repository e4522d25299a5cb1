/*
 * Drives the project list through the real app. Projects are stored through the repositories and
 * the app is started from its splash screen. The test then reads rows, tabs, dialogs, the menu and
 * search as a user sees them. The list is a ViewPager2 of page fragments inside the navigation
 * host, with Active at 0 and Complete at 1. A page exists only once it has been shown, and rows
 * are read through laid-out view holders. Snackbars and dialogs are found through Robolectric, and
 * database results are waited for because Room works off the main thread.
 */
package com.ds.mine.view

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ds.mine.R
import com.ds.mine.TestApp
import com.ds.mine.domain.model.Project
import com.ds.mine.domain.model.Task
import com.ds.mine.domain.repo.ProjectRepo
import com.ds.mine.domain.repo.TaskRepo
import com.ds.mine.view.feature.main.MainActivity
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProjectListTest {

    private val projects: ProjectRepo get() = GlobalContext.get().get()
    private val tasks: TaskRepo get() = GlobalContext.get().get()

    @After
    fun tearDown() = TestApp.reset()

    private fun daysFromNow(days: Int): Date =
        Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }.time

    /** Stores a project that started [startedDaysAgo] days ago with [done] of [total] tasks complete. */
    private fun store(name: String, startedDaysAgo: Int, dueInDays: Int, done: Int, total: Int): Project =
        runBlocking {
            // Progress is stored as 0 and the project is read back after its tasks are saved, so
            // the returned project carries the progress they imply.
            val project = projects.save(Project(null, name, daysFromNow(-startedDaysAgo), daysFromNow(dueInDays), 0))
            // The first done tasks are complete; for example done = 2 and total = 3 make t0 and t1
            // complete.
            tasks.save((0 until total).map { Task.newInstance(project.id!!, "t$it", it < done, it) })
            projects.get(project.id!!)
        }

    /**
     * FragmentStateAdapter tags each page fragment "f" plus its item id, here the position. The
     * result is null until that page has been created.
     */
    private fun MainActivity.pageFragment(position: Int) = supportFragmentManager.findFragmentById(R.id.mainNavHostFragment)!!
        .childFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentByTag("f$position")

    private fun MainActivity.page(position: Int): View = pageFragment(position)!!.requireView()

    private fun MainActivity.rows(position: Int = 0): List<View> {
        val recycler = page(position).findViewById<RecyclerView>(R.id.recyclerView)
        // Every row must already be laid out, or the !! fails.
        return (0 until recycler.adapter!!.itemCount).map {
            recycler.findViewHolderForAdapterPosition(it)!!.itemView
        }
    }

    private fun MainActivity.waitForRows(n: Int) = TestApp.waitUntil { rows().size == n }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.names(position: Int = 0) = rows(position).map { it.text(R.id.projectName) }

    /**
     * The most recently shown dialog, as Robolectric records it.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /**
     * Null until a snackbar is on screen.
     */
    private fun MainActivity.snackbarText(): String? =
        findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun tabsListProjectsByStateWithTheirRows() {
        store("Done", startedDaysAgo = 2, dueInDays = 2, done = 3, total = 3)
        val aheadProject = store("Ahead", startedDaysAgo = 2, dueInDays = 2, done = 2, total = 3)
        // Only Ahead and Behind are unfinished, so the Active tab shows two rows while Done is
        // listed on the Complete tab.
        store("Behind", startedDaysAgo = 9, dueInDays = 1, done = 0, total = 1)
        val main = TestApp.start()
        main.waitForRows(2)

        val ahead = main.rows().first { it.text(R.id.projectName) == "Ahead" }
        // The row's target text must match Project.target for the stored project.
        assertEquals("Current Target: ${aheadProject.target()}%", ahead.text(R.id.projectTarget))
        // Due dates show as a two-digit day, a month word and a four-digit year.
        assertTrue(ahead.text(R.id.projectDueDate).matches(Regex("Due Date: \\d\\d \\S+ \\d{4}")))
        // 2 of 3 tasks done gives 66%, which is above the target, so the chip reads On Track in
        // black.
        assertEquals("66%", ahead.text(R.id.projectPercent))
        val aheadChip = ahead.findViewById<Chip>(R.id.projectState)
        assertEquals("On Track", aheadChip.text)
        assertEquals(Color.BLACK, aheadChip.currentTextColor)
        val behindChip = main.rows().first { it.text(R.id.projectName) == "Behind" }
            .findViewById<Chip>(R.id.projectState)
        assertEquals("Loss", behindChip.text)
        // Behind has no task done nine days into its span, so its chip reads Loss on the loss
        // colour.
        assertEquals(main.getColor(R.color.colorProjectLoss), behindChip.chipBackgroundColor!!.defaultColor)

        main.findViewById<TabLayout>(R.id.projectListPagerTab).getTabAt(1)!!.select()
        // The Complete page is created when its tab is selected, so the test waits for both the
        // page and its row.
        TestApp.waitUntil { main.pageFragment(1) != null && main.rows(1).size == 1 }
        val done = main.rows(1).single()
        assertEquals("Done", done.text(R.id.projectName))
        assertEquals("Complete", done.findViewById<Chip>(R.id.projectState).text)
        // The Complete page's loading indicator is hidden once its list has arrived.
        assertEquals(View.GONE, main.page(1).findViewById<View>(R.id.projectListProgress).visibility)
    }

    @Test
    fun fabCreatesAProjectAndABlankNameIsRefused() {
        val main = TestApp.start()
        // The Complete tab is visited and left first, so the fab acts on the Active tab with both
        // pages created.
        main.findViewById<TabLayout>(R.id.projectListPagerTab).getTabAt(1)!!.select()
        TestApp.waitUntil { main.pageFragment(1) != null }
        main.findViewById<TabLayout>(R.id.projectListPagerTab).getTabAt(0)!!.select()
        TestApp.idle()
        main.findViewById<View>(R.id.mainFab).performClick()
        TestApp.idle()
        // Confirming with an empty name is refused with a snackbar, and nothing is stored.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { main.snackbarText() != null }
        assertEquals(main.getString(R.string.error_project_name_empty), main.snackbarText())

        main.findViewById<View>(R.id.mainFab).performClick()
        TestApp.idle()
        val dialog = latestDialog()
        assertEquals(main.getString(R.string.title_edit_project), dialog.title())
        // The padded name is stored trimmed, and the picked date becomes the due date shown as 04
        // Mar 2031.
        dialog.findViewById<EditText>(R.id.createProjectNameInput)!!.setText("  Garden  ")
        dialog.findViewById<DatePicker>(R.id.createProjectDatePicker)!!.updateDate(2031, Calendar.MARCH, 4)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        main.waitForRows(1)

        assertEquals("Garden", main.rows().single().text(R.id.projectName))
        assertEquals("Due Date: 04 Mar 2031", main.rows().single().text(R.id.projectDueDate))
        val stored = runBlocking { projects.list() }.single()
        assertEquals("Garden", stored.name)
    }

    private fun MainActivity.chooseOperation(row: Int, which: Int) {
        // A long press opens the operation dialog; item 0 edits the project and item 1 deletes it.
        rows()[row].performLongClick()
        TestApp.idle()
        val dialog = latestDialog()
        assertEquals(getString(R.string.title_dialog_project_operation), dialog.title())
        dialog.listView.performItemClick(null, which, 0)
        TestApp.idle()
    }

    @Test
    fun updateChangesTheRowAndTheStoredProject() {
        val project = store("Old", startedDaysAgo = 1, dueInDays = 5, done = 0, total = 0)
        val main = TestApp.start()
        main.waitForRows(1)

        main.chooseOperation(0, 0)
        val dialog = latestDialog()
        val nameInput = dialog.findViewById<EditText>(R.id.createProjectNameInput)!!
        // The edit dialog starts with the current name.
        assertEquals("Old", nameInput.text.toString())
        nameInput.setText("New")
        dialog.findViewById<DatePicker>(R.id.createProjectDatePicker)!!.updateDate(2032, Calendar.JUNE, 15)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { main.rows().single().text(R.id.projectName) == "New" }

        assertEquals("Due Date: 15 Jun 2032", main.rows().single().text(R.id.projectDueDate))
        val stored = runBlocking { projects.list() }.single()
        // An edit updates the same stored project rather than adding one.
        assertEquals(project.id, stored.id)
        assertEquals("New", stored.name)
    }

    @Test
    fun deleteRemovesTheRowTheProjectAndItsTasks() {
        val project = store("Gone", startedDaysAgo = 1, dueInDays = 5, done = 1, total = 2)
        val main = TestApp.start()
        main.waitForRows(1)

        main.chooseOperation(0, 1)
        main.waitForRows(0)
        // Deleting a project also removes its tasks, and the empty view with its image replaces
        // the rows.
        assertTrue(runBlocking { projects.list() }.isEmpty())
        assertTrue(runBlocking { tasks.list(project.id!!) }.isEmpty())
        assertTrue(main.page(0).findViewById<View>(R.id.emptyTextView).isShown)
        assertNotNull(main.page(0).findViewById<ImageView>(R.id.emptyImageView).drawable)
    }

    @Test
    fun deleteThatFindsNothingShowsAnError() {
        val project = store("Twice", startedDaysAgo = 1, dueInDays = 5, done = 0, total = 0)
        val main = TestApp.start()
        main.waitForRows(1)
        // Removes the project without the screen knowing, so the row is still shown but the delete
        // finds nothing.
        runBlocking { projects.delete(project) }

        main.chooseOperation(0, 1)
        TestApp.waitUntil { main.snackbarText() != null }
        assertEquals(main.getString(R.string.error_delete_project), main.snackbarText())
        // The failed delete leaves the row in place.
        assertEquals(1, main.rows().size)
    }

    @Test
    fun menuSortsRowsAsProjectCompareSays() {
        store("a", startedDaysAgo = 1, dueInDays = 9, done = 1, total = 2) // on track, target ~10
        store("b", startedDaysAgo = 2, dueInDays = 3, done = 0, total = 1) // loss, target ~40
        store("c", startedDaysAgo = 4, dueInDays = 1, done = 1, total = 4) // loss, target ~75
        val main = TestApp.start()
        main.waitForRows(3)
        // The first order is by due date: c (1 day), b (3), a (9).
        assertEquals(listOf("c", "b", "a"), main.names())

        // Name gives a, b, c. State puts the two losses, b and c, before a, which is on track.
        // Target follows the store comments. Progress ascends: b 0%, c 25%, a 50%. Due date puts
        // the soonest first, as the first order did.
        listOf(
            R.id.actionSortProjectByName to listOf("a", "b", "c"),
            R.id.actionSortProjectByState to listOf("b", "c", "a"),
            R.id.actionSortProjectByTarget to listOf("a", "b", "c"),
            R.id.actionSortProjectByProgress to listOf("b", "c", "a"),
            R.id.actionSortProjectByDueDate to listOf("c", "b", "a")
        ).forEach { (item, expected) ->
            shadowOf(main).clickMenuItem(item)
            TestApp.idle()
            assertEquals(expected, main.names())
        }
    }

    @Test
    fun searchFiltersRowsByNameAndClearingShowsAll() {
        store("Kitchen", startedDaysAgo = 1, dueInDays = 5, done = 0, total = 0)
        store("Garden shed", startedDaysAgo = 1, dueInDays = 6, done = 0, total = 0)
        store("Garage", startedDaysAgo = 1, dueInDays = 7, done = 0, total = 0)
        val main = TestApp.start()
        main.waitForRows(3)

        val search = main.findViewById<Toolbar>(R.id.mainToolbar).menu
            .findItem(R.id.actionProjectListSearch).actionView as SearchView
        assertEquals(main.getString(R.string.hint_project_list_search), search.queryHint)
        // Outer spaces and case are ignored: GAR matches Garden shed and Garage, but not Kitchen.
        search.setQuery("  GAR ", false)
        main.waitForRows(2)
        assertEquals(listOf("Garden shed", "Garage"), main.names())
        main.findViewById<View>(R.id.mainFab).performClick()
        TestApp.idle()
        latestDialog().findViewById<EditText>(R.id.createProjectNameInput)!!.setText("Barn")
        // A project added while filtering is appended to the shown rows, even though Barn does not
        // match.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        main.waitForRows(3)
        assertEquals("Barn", main.names().last())

        search.setQuery("", false)
        // Clearing the query shows all four projects.
        TestApp.waitUntil { main.page(0).findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 4 }
    }
}
