/*
 * Returns the list ProjectRepo.list supplies, with no filtering or sorting.
 */
package com.ds.mine.domain.usecase.project

import com.ds.mine.domain.model.Project
import com.ds.mine.domain.repo.ProjectRepo

class ListProjectUseCase(private val repo: ProjectRepo) {

    suspend fun execute(): List<Project> {
        return repo.list()
    }
}
