/*
 * Tests ProjectAdapter on its own, under a plain Application, so the app's own Application class
 * is not created. It checks that a chosen sort survives new data, and that updates and deletes
 * made while a search filter is active reach the whole list.
 */
package com.ds.mine.view

import com.ds.mine.TestApp
import com.ds.mine.domain.model.Project
import com.ds.mine.view.feature.project.list.ProjectAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProjectAdapterTest {

    private fun project(id: Long, name: String, due: Long) = Project(id, name, Date(0), Date(due), 0)

    private fun ProjectAdapter.names() = (0 until itemCount).map { getItem(it).name }

    private fun ProjectAdapter.search(text: String, expectedCount: Int) {
        // Filtering finishes off the calling thread, so the count is waited for rather than read
        // at once.
        filter.filter(text)
        TestApp.waitUntil { itemCount == expectedCount }
    }

    @Test
    fun setDataKeepsTheChosenSort() {
        val adapter = ProjectAdapter({}, {})
        adapter.setData(listOf(project(1, "b", 3), project(2, "c", 1), project(3, "a", 2)))
        // The default order is by due date: c (1), a (2), b (3).
        assertEquals(listOf("c", "a", "b"), adapter.names())
        adapter.sortType = Project.CompareType.NAME
        adapter.setData(listOf(project(1, "b", 3), project(2, "c", 1)))
        assertEquals(listOf("b", "c"), adapter.names())
    }

    @Test
    fun updateAndDeleteWhileFilteredReachTheWholeList() {
        val adapter = ProjectAdapter({}, {})
        val shed = project(2, "Garden shed", 2)
        adapter.setData(listOf(project(1, "Kitchen", 1), shed, project(3, "Garage", 3)))
        // Spaces and case are ignored: " gar " keeps Garden shed and Garage.
        adapter.search(" gar ", 2)

        adapter.updateItem(project(3, "Garage door", 3))
        adapter.deleteItem(shed)
        assertEquals(listOf("Garage door"), adapter.names())

        adapter.search("", 2)
        assertEquals(listOf("Kitchen", "Garage door"), adapter.names())
        // Deleting a project that is no longer listed changes nothing.
        adapter.deleteItem(shed)
        assertEquals(2, adapter.itemCount)

        adapter.search("gar", 1)
        adapter.setData(listOf(project(1, "Kitchen", 1), project(3, "Garage door", 3)))
        adapter.deleteItem(project(1, "Kitchen", 1))
        assertEquals(listOf("Garage door"), adapter.names())
    }
}
