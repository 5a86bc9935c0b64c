/*
 * Checks how team prefs and the server URL are stored and read back.
 */
package com.factory.sopmanager.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsManagerTest {
    @Test
    fun teamsAreTrimmedAndDeduplicatedAndCheckoutNeedsExactlyOne() {
        PrefsManager.setScheduleTeams(listOf(" A组 ", "", "B组", "A组"))
        // Spaces are trimmed, the blank entry is dropped, and the repeat A组 keeps only its first
        // place.
        assertEquals(listOf("A组", "B组"), PrefsManager.getScheduleTeams())
        // With two teams saved there is no single checkout team.
        assertNull(PrefsManager.getCheckoutTeam())

        PrefsManager.setScheduleTeams(listOf("B组"))
        // Exactly one saved team becomes the checkout team.
        assertEquals("B组", PrefsManager.getCheckoutTeam())
    }

    @Test
    fun serverUrlReadsBackWithTrailingSlash() {
        PrefsManager.setServerUrl("http://127.0.0.1:8080/v1")
        // A URL saved without a trailing slash reads back with one.
        assertEquals("http://127.0.0.1:8080/v1/", PrefsManager.getServerUrl())
    }
}
