/*
 * Room access to the projects table: it reads all projects or one by id, and save pairs an
 * ignore-on-conflict insert with an update so one call either creates or overwrites a row.
 */
package com.ds.mine.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.ds.mine.data.entity.ProjectEntity

@Dao
interface ProjectDao {

	@Query("SELECT * FROM projects")
	suspend fun list(): List<ProjectEntity>

	@Query("SELECT * FROM projects WHERE id = :id")
	suspend fun get(id: Long): ProjectEntity

	@Insert(onConflict = OnConflictStrategy.IGNORE)
	suspend fun insert(project: ProjectEntity): Long

	@Update
	suspend fun update(project: ProjectEntity): Int

	@Transaction
	suspend fun save(project: ProjectEntity): Long {
		val id = insert(project)
		// With IGNORE, a conflict such as an existing id skips the insert and returns -1, so the
		// row is updated instead and its own id is returned.
		return if (id == -1L) {
			update(project)
			project.id
		} else {
			id
		}
	}

	@Delete
	suspend fun delete(project: ProjectEntity): Int

}
