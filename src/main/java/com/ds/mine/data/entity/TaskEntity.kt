/*
 * Room row for a task, bound to its project by a foreign key so deleting a project deletes its
 * tasks, and indexed on project_id for per-project queries; it converts to and from the domain
 * Task.
 */
package com.ds.mine.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.ForeignKey.Companion.CASCADE
import androidx.room.Index
import androidx.room.PrimaryKey
import com.ds.mine.domain.model.Task

@Entity(
	tableName = "tasks", foreignKeys = [ForeignKey(
		entity = ProjectEntity::class,
		parentColumns = ["id"],
		childColumns = ["project_id"],
		onDelete = CASCADE
	)], indices = [Index(value = ["project_id"])]
)
class TaskEntity(
	@PrimaryKey(autoGenerate = true)
	val id: Long = 0,
	@ColumnInfo(name = "project_id")
	val projectId: Long,
	@ColumnInfo(name = "name")
	val name: String,
	@ColumnInfo(name = "is_complete")
	val isComplete: Boolean,
	@ColumnInfo(name = "position")
	var position: Int
) {
	fun toTask(): Task {
		return Task(id, projectId, name, isComplete, position)
	}

	companion object {
		fun fromTask(task: Task): TaskEntity {
			return TaskEntity(
				id = task.id ?: 0,
				projectId = task.projectId,
				name = task.name,
				isComplete = task.isComplete,
				position = task.position
			)
		}
	}
}
