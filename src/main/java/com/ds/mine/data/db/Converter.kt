/*
 * Lets Room store Date fields as epoch-millisecond Longs and read them back, passing null through
 * unchanged.
 */
package com.ds.mine.data.db

import androidx.room.TypeConverter
import java.util.Date

class Converter {
	@TypeConverter
	fun fromTimestamp(value: Long?): Date? {
		return value?.let { Date(it) }
	}

	@TypeConverter
	fun dateToTimestamp(date: Date?): Long? {
		return date?.time
	}
}
