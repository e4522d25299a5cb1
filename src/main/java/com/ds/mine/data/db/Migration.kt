/*
 * Schema steps from version 1 to 5 that Room runs in order when it opens an older database: add
 * the tasks table, index its project column, rebuild projects with four columns, then add task
 * ordering.
 */
package com.ds.mine.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
	override fun migrate(database: SupportSQLiteDatabase) {
		database.execSQL(
			"""CREATE TABLE `tasks` (
                `id` INTEGER NOT NULL, 
                `project_id` INTEGER NOT NULL, 
                `name` TEXT NOT NULL, 
                `is_complete` INTEGER NOT NULL,
                PRIMARY KEY (`id`),
                FOREIGN KEY (`project_id`) REFERENCES projects(`id`) ON DELETE CASCADE
            )"""
		)
	}
}

val MIGRATION_2_3 = object : Migration(2, 3) {
	override fun migrate(database: SupportSQLiteDatabase) {
		// The name follows Room's index_<table>_<column> pattern for TaskEntity's project_id
		// index, so the migrated schema matches the entity.
		database.execSQL("CREATE INDEX `index_tasks_project_id` ON tasks(`project_id`)")
	}
}

val MIGRATION_3_4 = object : Migration(3, 4) {
	override fun migrate(database: SupportSQLiteDatabase) {
		// Projects is rebuilt by copy, drop and rename, which keeps only these four columns and
		// drops any other column the old table had.
		database.execSQL(
			"""CREATE TABLE `backup` (
                `id` INTEGER NOT NULL,
                `name` TEXT NOT NULL,
                `start_date` INTEGER NOT NULL,
                `end_date` INTEGER NOT NULL,
                PRIMARY KEY (`id`))"""
		)
		database.execSQL(
			"""INSERT INTO `backup` (`id`, `name`, `start_date`, `end_date`) 
                SELECT `id`, `name`, `start_date`, `end_date` FROM `projects`"""
		)
		database.execSQL("DROP TABLE `projects`")
		database.execSQL("ALTER TABLE `backup` RENAME TO `projects`")
	}
}

val MIGRATION_4_5 = object : Migration(4, 5) {
	override fun migrate(database: SupportSQLiteDatabase) {
		// DEFAULT 0 fills existing rows, so every migrated task starts at position 0 until it is
		// saved again.
		database.execSQL("ALTER TABLE `tasks` ADD COLUMN `position` INTEGER NOT NULL DEFAULT 0")
	}
}

val migrations = arrayOf(
	MIGRATION_1_2,
	MIGRATION_2_3,
	MIGRATION_3_4,
	MIGRATION_4_5
)
