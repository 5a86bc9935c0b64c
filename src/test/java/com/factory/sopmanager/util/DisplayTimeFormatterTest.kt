/*
 * Checks how server date-time strings become display text: ISO form with or without seconds, a T
 * separator or a Z offset, and a bare date. Text that cannot be parsed is shown trimmed, and null
 * shows as empty. It also checks the count of elapsed days, with the first day included.
 */
package com.factory.sopmanager.util

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DisplayTimeFormatterTest {
    @Test
    fun serverTimesShowAsMonthDayAndTime() {
        assertEquals("03-05 08:09", DisplayTimeFormatter.formatServerDateTime("2026-03-05 08:09:10"))
        assertEquals("03-05 08:09", DisplayTimeFormatter.formatServerDateTime("2026-03-05 08:09"))
        // A Z-suffixed time is turned into the system zone before formatting, so the expected text
        // is built the same way.
        assertEquals("03-05 08:09", DisplayTimeFormatter.formatServerDateTime("2026-03-05T08:09:10"))
        val local = OffsetDateTime.parse("2026-03-05T08:09:10Z").atZoneSameInstant(ZoneId.systemDefault())
        assertEquals(local.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")), DisplayTimeFormatter.formatServerDateTime("2026-03-05T08:09:10Z"))
        // A date without a time gives only month and day.
        assertEquals("03-05", DisplayTimeFormatter.formatServerDateTime("2026-03-05"))
        assertEquals("03-05", DisplayTimeFormatter.formatServerDate("2026-03-05 08:09:10"))
        // Text that cannot be parsed is shown trimmed but otherwise unchanged.
        assertEquals("明天", DisplayTimeFormatter.formatServerDateTime(" 明天 "))
        assertEquals("", DisplayTimeFormatter.formatServerDateTime(null))
    }

    @Test
    fun elapsedDaysCountTheFirstDayAndAreAtLeastOne() {
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        assertEquals(1, DisplayTimeFormatter.calculateElapsedDays(LocalDateTime.now().format(format)))
        // Three days ago gives 4, since today is counted too.
        assertEquals(4, DisplayTimeFormatter.calculateElapsedDays(LocalDateTime.now().minusDays(3).format(format)))
        // A future date is raised to the lower bound of 1.
        assertEquals(1, DisplayTimeFormatter.calculateElapsedDays(LocalDateTime.now().plusDays(2).toLocalDate().toString()))
        // Text that cannot be parsed gives null, not a count.
        assertNull(DisplayTimeFormatter.calculateElapsedDays("不详"))
    }
}
