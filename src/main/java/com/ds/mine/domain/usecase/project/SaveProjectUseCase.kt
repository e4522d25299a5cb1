/*
 * Saves a project through ProjectRepo.save and returns the Project that call gives back.
 */
package com.ds.mine.domain.usecase.project

import com.ds.mine.domain.model.Project
import com.ds.mine.domain.repo.ProjectRepo

class SaveProjectUseCase(private val repo: ProjectRepo) {

    suspend fun execute(project: Project): Project {
        return repo.save(project)
    }
}
