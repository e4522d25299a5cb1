/*
 * Room row for a project that converts to and from the domain Project; id 0 marks an unsaved row
 * so Room generates a key.
 */
package com.ds.mine.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ds.mine.domain.model.Project
import java.util.Date

@Entity(tableName = "projects")
class ProjectEntity(
	@PrimaryKey(autoGenerate = true)
	val id: Long = 0,
	@ColumnInfo(name = "name")
	val name: String,
	@ColumnInfo(name = "start_date")
	val startDate: Date,
	@ColumnInfo(name = "end_date")
	val endDate: Date
) {
	fun toProject(): Project {
		// The fifth Project argument is always passed as 0 and is not read from any column.
		return Project(id, name, startDate, endDate, 0)
	}

	companion object {
		fun fromProject(project: Project): ProjectEntity {
			return ProjectEntity(
				id = project.id ?: 0,
				name = project.name,
				startDate = project.startDate,
				endDate = project.endDate
			)
		}
	}
}
