/*
 * Fetches the tasks for one project id from the task repository.
 */
package com.ds.mine.domain.usecase.task

import com.ds.mine.domain.repo.TaskRepo

class ListTaskUseCase(private val repo: TaskRepo) {
    suspend fun execute(projectId: Long) = repo.list(projectId)
}
