/*
 * Room database for projects and tasks at schema version 5, with Date conversion, built lazily as
 * one instance per process from the given context.
 */
package com.ds.mine.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.ds.mine.R
import com.ds.mine.data.dao.ProjectDao
import com.ds.mine.data.dao.TaskDao
import com.ds.mine.data.entity.ProjectEntity
import com.ds.mine.data.entity.TaskEntity

@Database(
	entities = [ProjectEntity::class, TaskEntity::class],
	version = 5
)
@TypeConverters(Converter::class)
abstract class MineDatabase : RoomDatabase() {

	abstract fun projectDao(): ProjectDao
	abstract fun taskDao(): TaskDao

	companion object {
		@Volatile
		private var INSTANCE: MineDatabase? = null

		/**
		 * The volatile read skips the lock once the instance exists, and the second check inside
		 * the lock stops two threads from each building an instance.
		 */
		fun getDatabase(context: Context): MineDatabase =
			INSTANCE ?: synchronized(this) {
				INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
			}

		private fun buildDatabase(context: Context): MineDatabase {
			return Room.databaseBuilder(
				context,
				MineDatabase::class.java,
				context.getString(R.string.db_name)
			).addMigrations(*migrations).build()
		}
	}

}
