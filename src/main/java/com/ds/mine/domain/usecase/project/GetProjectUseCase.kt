/*
 * Fetches one project by id, returning whatever ProjectRepo.get gives back.
 */
package com.ds.mine.domain.usecase.project

import com.ds.mine.domain.model.Project
import com.ds.mine.domain.repo.ProjectRepo

class GetProjectUseCase(private val repo: ProjectRepo) {

    suspend fun execute(id: Long): Project {
        return repo.get(id)
    }
}
