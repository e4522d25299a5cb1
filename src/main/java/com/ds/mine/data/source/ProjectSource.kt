/*
 * Implements ProjectRepo on top of a project DAO and a task DAO. Reads convert each project row to
 * a Project and fill in its progress from the task counts. Writes convert the Project back with
 * ProjectEntity.fromProject.
 */
package com.ds.mine.data.source

import com.ds.mine.data.dao.ProjectDao
import com.ds.mine.data.dao.TaskDao
import com.ds.mine.data.entity.ProjectEntity
import com.ds.mine.domain.model.Project
import com.ds.mine.domain.repo.ProjectRepo

class ProjectSource(
    private val projectDao: ProjectDao,
    private val taskDao: TaskDao,
) : ProjectRepo {
    override suspend fun list(): List<Project> {
        val list = projectDao.list()
        // Each project costs two task-count queries on top of the list query.
        return list.map { project ->
            project.toProject().copy(progress = getProgress(project.id))
        }
    }

    override suspend fun get(id: Long): Project {
        return projectDao.get(id).toProject().copy(progress = getProgress(id))
    }

    override suspend fun delete(project: Project): Boolean {
        // True only when the DAO reports at least one affected row.
        return projectDao.delete(ProjectEntity.fromProject(project)) > 0
    }

    override suspend fun save(project: Project): Project {
        val id = projectDao.save(ProjectEntity.fromProject(project))
        // Keeps every other field as passed in and takes the id from the DAO's return value.
        return project.copy(id = id)
    }

    // Percentage of completed tasks in the project, 0 when it has no tasks.
    private suspend fun getProgress(id: Long): Int {
        val complete = taskDao.countComplete(id, true)
        // Example: 3 complete and 1 not gives total 4 and 75; integer division truncates, so 1 of
        // 3 gives 33.
        val total = taskDao.countComplete(id, false) + complete
        return if (total == 0) 0 else complete * 100 / total
    }
}
