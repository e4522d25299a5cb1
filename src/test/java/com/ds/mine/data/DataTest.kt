/*
 * Checks the Room layer against a real database file. It covers an upgrade from a version 1
 * schema, insert-then-update in ProjectDao, task ordering by position, and progress computed from
 * task completion. The repositories are looked up on every access because each access must reach
 * Koin's current context, which reset stops after every test.
 */
package com.ds.mine.data

import android.database.sqlite.SQLiteDatabase
import com.ds.mine.R
import com.ds.mine.TestApp
import com.ds.mine.data.dao.ProjectDao
import com.ds.mine.data.entity.ProjectEntity
import com.ds.mine.domain.model.Project
import com.ds.mine.domain.model.Task
import com.ds.mine.domain.repo.ProjectRepo
import com.ds.mine.domain.repo.TaskRepo
import com.ds.mine.domain.usecase.project.GetProjectUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataTest {

    private val projects: ProjectRepo get() = GlobalContext.get().get()
    private val tasks: TaskRepo get() = GlobalContext.get().get()

    @After
    fun tearDown() = TestApp.reset()

    private fun storeProject(name: String) = runBlocking {
        // Due 24 hours (86,400,000 ms) after now.
        projects.save(Project.newInstance(name, Date(System.currentTimeMillis() + 86_400_000)))
    }

    @Test
    fun versionOneFileUpgradesAndKeepsItsProjects() {
        val app = RuntimeEnvironment.getApplication()
        // The file goes where the app looks for its database name; the folder may not exist before
        // the app has opened any database.
        val file = app.getDatabasePath(app.getString(R.string.db_name)).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL(
                "CREATE TABLE projects (id INTEGER NOT NULL, name TEXT NOT NULL, " +
                    "start_date INTEGER NOT NULL, end_date INTEGER NOT NULL, PRIMARY KEY(id))"
            )
            old.execSQL("INSERT INTO projects VALUES (?, ?, ?, ?)", arrayOf(1, "Roof", 1000L, 2000L))
            old.execSQL("INSERT INTO projects VALUES (?, ?, ?, ?)", arrayOf(2, "Fence", 3000L, 4000L))
            // Stamps the file as schema version 1, so opening it through MineDatabase has to
            // upgrade it while keeping its rows.
            old.version = 1
        }

        // The first getDatabase call opens the old file.
        val upgraded = runBlocking { TestApp.database().projectDao().list() }.map { it.toProject() }
        assertEquals(listOf("Roof", "Fence"), upgraded.map { it.name })
        assertEquals(Date(2000L), upgraded[0].endDate)
        runBlocking {
            tasks.save(listOf(Task.newInstance(1, "tiles", false, 0), Task.newInstance(2, "posts", true, 0)))
            // Deleting project 1 also removes its tasks, while project 2's tasks stay.
            assertTrue(projects.delete(upgraded[0]))
            assertTrue(tasks.list(1).isEmpty())
            assertEquals(listOf("posts"), tasks.list(2).map { it.name })
        }
    }

    @Test
    fun projectDaoSaveInsertsThenUpdatesInPlace() = runBlocking {
        val dao: ProjectDao = GlobalContext.get().get()
        // No id means a new row. Passing the returned id back updates that same row, which leaves
        // one project with the new name.
        val id = dao.save(ProjectEntity(name = "Draft", startDate = Date(0), endDate = Date(1)))
        assertNotEquals(-1L, id)
        assertEquals(id, dao.save(ProjectEntity(id = id, name = "Final", startDate = Date(0), endDate = Date(2))))
        val stored = dao.list().single()
        assertEquals(id, stored.id)
        assertEquals("Final", stored.name)
    }

    @Test
    fun taskListComesInPositionOrderRenumbered() = runBlocking {
        val id = storeProject("Shed").id!!
        // Stored positions 4, 1 and 9 come back as a, b, c with positions 0, 1, 2.
        tasks.save(listOf(Task.newInstance(id, "b", false, 4), Task.newInstance(id, "a", false, 1),
            Task.newInstance(id, "c", false, 9)))
        val listed = tasks.list(id)
        assertEquals(listOf("a", "b", "c"), listed.map { it.name })
        assertEquals(listOf(0, 1, 2), listed.map { it.position })
    }

    @Test
    fun progressIsTheShareOfCompleteTasksInListAndGetProjectUseCase() = runBlocking {
        val busy = storeProject("Busy").id!!
        val idle = storeProject("Idle").id!!
        // t0 and t1 are complete (it < 2) and t2 is not: 2 of 3 gives 66, the fraction rounded
        // down. A project with no tasks has progress 0.
        tasks.save((0..2).map { Task.newInstance(busy, "t$it", it < 2, it) })

        val getProject: GetProjectUseCase = GlobalContext.get().get()
        assertEquals(66, getProject.execute(busy).progress)
        assertEquals("Busy", getProject.execute(busy).name)
        assertEquals(0, getProject.execute(idle).progress)
        assertEquals(mapOf("Busy" to 66, "Idle" to 0), projects.list().associate { it.name to it.progress })
    }
}
