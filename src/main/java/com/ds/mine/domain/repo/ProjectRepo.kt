/*
 * Suspending storage contract for projects; save returns a Project and delete reports a Boolean.
 */
package com.ds.mine.domain.repo

import com.ds.mine.domain.model.Project

interface ProjectRepo {
    suspend fun save(project: Project): Project
    suspend fun get(id: Long): Project
    suspend fun list(): List<Project>
    suspend fun delete(project: Project): Boolean
}
