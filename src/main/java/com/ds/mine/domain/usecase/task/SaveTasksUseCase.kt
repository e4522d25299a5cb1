/*
 * Persists a whole list of tasks through a single repository save call.
 */
package com.ds.mine.domain.usecase.task

import com.ds.mine.domain.model.Task
import com.ds.mine.domain.repo.TaskRepo

class SaveTasksUseCase(private val repo: TaskRepo) {
    suspend fun execute(tasks: List<Task>) = repo.save(tasks)
}
