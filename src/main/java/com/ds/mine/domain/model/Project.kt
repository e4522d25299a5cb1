/*
 * Holds a project's dates and stored progress percentage and derives an expected percentage and a
 * state from them. target() reads the current clock, state() checks progress against it, and
 * compare() orders two projects by one chosen field, so orderings by target or state change as
 * time passes.
 */
package com.ds.mine.domain.model

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

data class Project(
    val id: Long? = null,
    val name: String,
    val startDate: Date,
    val endDate: Date,
    val progress: Int
) {

    companion object {

        /**
         * Starts the project at the current time with progress 0 and no id.
         */
        fun newInstance(name: String, endDate: Date): Project {
            return Project(null, name, Calendar.getInstance().time, endDate, 0)
        }

        fun emptyInstance(): Project {
            return newInstance("", Calendar.getInstance().time)
        }
    }

    // Expected progress in percent: share of hours elapsed from start to the end of the due day.
    fun target(): Int {
        val now = Calendar.getInstance().time
        val endDay = getEndOfDay(endDate)
        val duration = TimeUnit.HOURS.convert(endDay.time - startDate.time, TimeUnit.MILLISECONDS)
        val elapsed = TimeUnit.HOURS.convert(now.time - startDate.time, TimeUnit.MILLISECONDS)
        // Hours are truncated. A project started at 10:00 has a due day ending 23:59:59, giving a
        // duration of 13; at 16:30 elapsed is 6, so the result is 46. A span under an hour, or a
        // due day ending before the start, yields 100.
        return if (duration == 0L || elapsed > duration) 100 else (100 * elapsed / duration).toInt()
    }

    fun state(): State {
        return when {
            progress >= 100 -> State.COMPLETE
            progress >= target() -> State.ON_TRACK
            else -> State.LOSS
        }
    }

    fun compare(other: Project, compareType: CompareType): Int {
        return when (compareType) {
            CompareType.NAME -> if (this.name < other.name) -1 else if (this.name > other.name) 1 else 0
            CompareType.PROGRESS -> if (this.progress < other.progress) -1 else if (this.progress > other.progress) 1 else 0
            CompareType.DUE_DATE -> if (this.endDate < other.endDate) -1 else if (this.endDate > other.endDate) 1 else 0
            CompareType.TARGET -> if (this.target() < other.target()) -1 else if (this.target() > other.target()) 1 else 0
            // Follows enum declaration order, so LOSS sorts before ON_TRACK, which sorts before
            // COMPLETE.
            CompareType.STATE -> this.state().compareTo(other.state())
        }
    }

    private fun getEndOfDay(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        return cal.time
    }

    enum class State {
        LOSS, ON_TRACK, COMPLETE
    }

    enum class CompareType {
        NAME, PROGRESS, DUE_DATE, TARGET, STATE
    }
}
