/*
 * Unit tests for Project's time-based target, its state and its ordering per CompareType. Dates
 * are built relative to today, so the expected values hold whenever the tests run.
 */
package com.ds.mine.domain

import com.ds.mine.domain.model.Project
import com.ds.mine.domain.model.Project.CompareType
import com.ds.mine.domain.model.Project.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.Date

class ProjectTest {

    /**
     * A date the given number of days from today at hour:minute, with seconds zeroed; milliseconds
     * are kept from now.
     */
    private fun at(daysFromToday: Int, hour: Int = 0, minute: Int = 0): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, daysFromToday)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
    }.time

    private fun project(start: Date, end: Date, progress: Int = 0, name: String = "p") =
        Project(1, name, start, end, progress)

    @Test
    fun targetIsTheShareOfWholeHoursElapsedUntilTheEndOfTheDueDay() {
        // Yesterday 00:00 to the end of tomorrow is 71 whole hours.
        val hoursElapsed = 24 + Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // For example at 10:xx the elapsed whole hours are 34, and 100 * 34 / 71 gives 47.
        assertEquals(100 * hoursElapsed / 71, project(at(-1), at(1, 9)).target())
        // Past due, and a duration under an hour (which would divide by zero), both give 100.
        assertEquals(100, project(at(-10), at(-2)).target())
        assertEquals(100, project(at(3, 23, 30), at(3, 23, 30)).target())
    }

    @Test
    fun stateIsCompleteAtFullProgressElseComparedWithTheTarget() {
        assertEquals(State.COMPLETE, project(at(-10), at(-2), progress = 100).state())
        assertEquals(State.LOSS, project(at(-10), at(-2), progress = 99).state())
        // Over a span of more than 7,000 hours, at most 23 elapsed hours stay under 1%. The target
        // is therefore 0, and a progress of 0 counts as on track.
        assertEquals(State.ON_TRACK, project(at(0), at(300), progress = 0).state())
        // Yesterday to tomorrow puts the target between 100 * 24 / 71 = 33 and 100 * 47 / 71 = 66.
        // 70 is above it and 20 below it.
        assertEquals(State.ON_TRACK, project(at(-1), at(1), progress = 70).state())
        assertEquals(State.LOSS, project(at(-1), at(1), progress = 20).state())
    }

    @Test
    fun compareOrdersByEachType() {
        val low = project(at(-1), at(30), progress = 10, name = "alpha")
        val high = project(at(-20), at(2), progress = 90, name = "beta")
        val loss = project(at(-20), at(2), progress = 1, name = "gamma")
        // Due date puts the sooner project first; for the other types low has the lower name,
        // target and progress.
        CompareType.values().filter { it != CompareType.STATE }.forEach { type ->
            val (first, second) = if (type == CompareType.DUE_DATE) high to low else low to high
            assertTrue(type.name, first.compare(second, type) < 0)
            assertTrue(type.name, second.compare(first, type) > 0)
            assertEquals(type.name, 0, first.compare(first, type))
        }
        assertTrue(loss.compare(low, CompareType.STATE) < 0)
        assertTrue(project(at(-1), at(1), progress = 100).compare(low, CompareType.STATE) > 0)
    }
}
