/*
 * Implements TaskRepo over one TaskDao. The list method sorts a project's tasks by position and
 * normalizes the positions before converting them to Task. Delete and save convert tasks back to
 * TaskEntity.
 */
package com.ds.mine.data.source

import com.ds.mine.data.dao.TaskDao
import com.ds.mine.data.entity.TaskEntity
import com.ds.mine.domain.model.Task
import com.ds.mine.domain.repo.TaskRepo

class TaskSource(
    private val dao: TaskDao
) : TaskRepo {
    override suspend fun list(projectId: Long): List<Task> {
        val list = dao.list(projectId).toMutableList()
        // An empty list needs no sorting or renumbering.
        if (list.isEmpty()) {
            return emptyList()
        }
        // Stable sort, so equal positions keep the DAO's order.
        list.sortBy { it.position }
        // Renumber positions when they are not a contiguous 0..n-1 sequence.
        if (list.indices.any { list[it].position != it }) {
            for (index in list.indices) {
                // Example: positions 0, 2, 5 become 0, 1, 2. This only changes the loaded entities
                // and is not written back through the DAO.
                list[index].position = index
            }
        }
        return list.map { it.toTask() }
    }

    override suspend fun delete(task: Task): Boolean {
        return dao.delete(TaskEntity.fromTask(task)) > 0
    }

    override suspend fun save(tasks: List<Task>): Boolean {
        val entities = tasks.map { TaskEntity.fromTask(it) }
        dao.save(entities)
        // Reports true whatever the DAO does, unless dao.save throws.
        return true
    }
}
