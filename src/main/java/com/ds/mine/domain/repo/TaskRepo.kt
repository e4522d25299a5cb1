/*
 * Suspending task storage contract; save takes a whole list and reports one Boolean.
 */
package com.ds.mine.domain.repo

import com.ds.mine.domain.model.Task

interface TaskRepo {
    suspend fun save(task: List<Task>): Boolean
    suspend fun delete(task: Task): Boolean
    suspend fun list(projectId: Long): List<Task>
}
