/*
 * Deletes a project by passing it straight to ProjectRepo.delete and returning its Boolean result.
 */
package com.ds.mine.domain.usecase.project

import com.ds.mine.domain.model.Project
import com.ds.mine.domain.repo.ProjectRepo

class DeleteProjectUseCase(private val repo: ProjectRepo) {

    suspend fun execute(project: Project): Boolean {
        return repo.delete(project)
    }
}
