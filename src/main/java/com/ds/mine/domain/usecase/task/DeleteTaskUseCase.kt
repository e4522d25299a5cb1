/*
 * Deletes one task by passing it straight to the task repository.
 */
package com.ds.mine.domain.usecase.task

import com.ds.mine.domain.model.Task
import com.ds.mine.domain.repo.TaskRepo

class DeleteTaskUseCase(private val repo: TaskRepo) {
    suspend fun execute(task: Task) = repo.delete(task)
}
