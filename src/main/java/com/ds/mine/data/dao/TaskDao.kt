/*
 * Room access to one project's tasks: it lists them by position, saves a batch, counts complete or
 * incomplete ones and deletes one.
 */
package com.ds.mine.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ds.mine.data.entity.TaskEntity

@Dao
interface TaskDao {

	@Query("SELECT * FROM tasks WHERE project_id = :projectId ORDER BY position ASC")
	suspend fun list(projectId: Long): List<TaskEntity>

	/**
	 * A task whose id already exists replaces the stored row, so the same call both adds and
	 * rewrites tasks.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	suspend fun save(tasks: List<TaskEntity>)

	@Query("SELECT count(*) FROM tasks WHERE project_id = :projectId AND is_complete = :isComplete")
	suspend fun countComplete(projectId: Long, isComplete: Boolean): Int

	@Delete
	suspend fun delete(task: TaskEntity): Int

}
