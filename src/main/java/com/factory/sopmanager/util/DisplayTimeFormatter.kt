/*
 * Turns server date strings into short month-day displays, falls back to the raw text when nothing
 * parses, and counts the days elapsed since a date. Each public entry trims its input and maps
 * null or blank to an empty result. Parsing goes through two private helpers that try fixed
 * patterns in list order and swallow each parse exception. Offset timestamps are moved to the
 * device's default zone before their local fields are shown.
 */
package com.factory.sopmanager.util

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.max

object DisplayTimeFormatter {
    private val locale = Locale.getDefault()
    private val zoneId = ZoneId.systemDefault()
    /**
     * The first pattern that succeeds wins: a value with a space and no seconds matches the second
     * entry, while one with a T and an offset matches only the last.
     */
    private val serverDateTimePatterns = listOf(
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", locale),
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", locale),
        DateTimeFormatter.ISO_LOCAL_DATE_TIME,
        DateTimeFormatter.ISO_OFFSET_DATE_TIME
    )
    private val serverDatePatterns = listOf(
        DateTimeFormatter.ofPattern("yyyy-MM-dd", locale),
        DateTimeFormatter.ISO_LOCAL_DATE
    )
    private val monthDayFormatter = DateTimeFormatter.ofPattern("MM-dd", locale)
    private val monthDayTimeFormatter = DateTimeFormatter.ofPattern("MM-dd HH:mm", locale)
    private val monthDayTimeSecondsFormatter = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss", locale)

    fun formatServerDate(value: String?): String {
        val raw = value.orEmpty().trim()
        if (raw.isEmpty()) return ""
        // Date-only text is tried first; a full timestamp fails here, falls through to the
        // date-time parse, and keeps only its month and day.
        parseLocalDate(raw)?.let { return it.format(monthDayFormatter) }
        parseLocalDateTime(raw)?.let { return it.format(monthDayFormatter) }
        return raw
    }

    fun formatServerDateTime(value: String?): String {
        val raw = value.orEmpty().trim()
        if (raw.isEmpty()) return ""
        // Seconds are dropped from the display; a date-only value still gets month-day, with no
        // time part.
        parseLocalDateTime(raw)?.let { return monthDayTimeFormatter.format(it) }
        parseLocalDate(raw)?.let { return it.format(monthDayFormatter) }
        return raw
    }

    fun formatNowWithSeconds(): String {
        return LocalDateTime.now(zoneId).format(monthDayTimeSecondsFormatter)
    }

    fun calculateElapsedDays(value: String?): Int? {
        val raw = value.orEmpty().trim()
        if (raw.isEmpty()) return null
        // Either input shape is reduced to a calendar date; unparsable text gives null rather than
        // a count.
        val date = parseLocalDateTime(raw)?.toLocalDate() ?: parseLocalDate(raw) ?: return null
        // The start day itself counts, so the result is at least 1.
        val days = ChronoUnit.DAYS.between(date, LocalDate.now(zoneId)).toInt() + 1
        // max clamps future dates: a date two days ahead gives -2 + 1 = -1, which is returned as
        // 1.
        return max(1, days)
    }

    private fun parseLocalDateTime(value: String): LocalDateTime? {
        return serverDateTimePatterns.firstNotNullOfOrNull { formatter ->
            runCatching {
                // The offset instant is shifted to zoneId, so a 12:00 UTC value reads 20:00 on a
                // UTC+8 device.
                if (formatter == DateTimeFormatter.ISO_OFFSET_DATE_TIME) {
                    OffsetDateTime.parse(value, formatter)
                        .atZoneSameInstant(zoneId)
                        .toLocalDateTime()
                } else {
                    LocalDateTime.parse(value, formatter)
                }
            }.getOrNull()
        }
    }

    private fun parseLocalDate(value: String): LocalDate? {
        return serverDatePatterns.firstNotNullOfOrNull { formatter ->
            runCatching { LocalDate.parse(value, formatter) }.getOrNull()
        }
    }
}
